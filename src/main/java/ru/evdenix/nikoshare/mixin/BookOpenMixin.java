/*
 * Intercepts two client packet handlers, lectern contents and written-book opening, and replaces
 * the normal book view with a confirmation prompt when the book carries share info. Both hooks
 * pass the book stack to processBook, and a true result cancels the vanilla handling. Sneaking
 * skips the check so the book opens as usual. Accepting the prompt hands the parsed info to
 * PackDownloader.downloadAndApply.
 */
package ru.evdenix.nikoshare.mixin;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.evdenix.nikoshare.NikoShareCommon;
import ru.evdenix.nikoshare.gui.PackDownloader;

@Mixin(ClientPacketListener.class)
public abstract class BookOpenMixin {

    /**
     * Runs before the vanilla handler and acts only while the open menu is a lectern, taking slot
     * 0 of the packet as the book; any early return lets the vanilla content update proceed.
     */
    @Inject(at = @At("HEAD"), method = "handleContainerContent(Lnet/minecraft/network/protocol/game/ClientboundContainerSetContentPacket;)V", cancellable = true)
    private void onInventory(ClientboundContainerSetContentPacket packet, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        if (!(client.player.containerMenu instanceof LecternMenu)) return;

        // Without this guard, get(0) would throw on a packet with no items.
        if (packet.items().isEmpty()) return;

        ItemStack book = packet.items().get(0);

        // Sneaking bypasses the share prompt and opens the book normally
        if (client.player.isShiftKeyDown()) {
            return;
        }

        if (processBook(book)) {
            ci.cancel();
        }
    }

    @Inject(at = @At("HEAD"), method = "handleOpenBook(Lnet/minecraft/network/protocol/game/ClientboundOpenBookPacket;)V", cancellable = true)
    private void onOpenWrittenBook(ClientboundOpenBookPacket packet, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        // The packet only names the hand, so the book is read from the local player's inventory.
        ItemStack book = client.player.getItemInHand(packet.getHand());

        if (book.isEmpty()) return;

        if (client.player.isShiftKeyDown()) {
            return;
        }

        if (processBook(book)) {
            ci.cancel();
        }
    }

    /**
     * Returns true only after the prompt has been queued; every false exit leaves the book to open
     * normally. A book qualifies only if it has written content, a non-empty first page that
     * parses as share info, and a URL accepted for that share type.
     */
    private boolean processBook(ItemStack itemStack) {
        if (itemStack == null || itemStack.isEmpty()) return false;

        if (!itemStack.has(DataComponents.WRITTEN_BOOK_CONTENT)) return false;

        WrittenBookContent content = itemStack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content == null) return false;

        List<Component> pages = content.getPages(false);
        if (pages == null || pages.isEmpty()) return false;

        Component firstPage = pages.get(0);
        if (firstPage == null) return false;

        NikoShareCommon.ShareInfo shareInfo = NikoShareCommon.parseShareInfo(firstPage.getString());
        if (shareInfo == null) return false;

        if (!NikoShareCommon.isValidUrlForType(shareInfo.type, shareInfo.url)) return false;

        String descriptionText = null;
        // An optional second page becomes the prompt body with color codes translated; if it is
        // missing or blank, the URL text is shown instead.
        if (pages.size() > 1 && pages.get(1) != null) {
            descriptionText = pages.get(1).getString();
        }

        Component messageComponent;
        if (descriptionText != null && !descriptionText.trim().isEmpty()) {
            messageComponent = Component.literal(NikoShareCommon.translateColorCodes(descriptionText));
        } else {
            messageComponent = Component.literal(shareInfo.url.toString());
        }
        String fileName = NikoShareCommon.getFileNameForType(shareInfo.type, shareInfo.url, null);
        Minecraft client = Minecraft.getInstance();
        // Queues the screen change on the client thread instead of doing it inline in the packet
        // hook.
        client.execute(() -> {
            if (client.player != null && client.player.containerMenu instanceof LecternMenu) {
                // The lectern is closed first so the confirm screen replaces it rather than
                // sitting over an open container.
                client.player.closeContainer();
            }
            ConfirmScreen screen = new ConfirmScreen(
                    confirmed -> {
                        // Clears the screen on either choice, and only a confirmed choice starts
                        // the download.
                        client.setScreen(null);
                        if (confirmed) {
                            PackDownloader.downloadAndApply(shareInfo);
                        }
                    },
                    Component.translatable("nikoshare.confirm.title",
                            Component.translatable(shareInfo.type.getTranslationKey()), fileName),
                    messageComponent,
                    Component.translatable("nikoshare.confirm.yes"),
                    Component.translatable("nikoshare.confirm.no")
            );
            client.setScreen(screen);
        });

        return true;
    }
}
