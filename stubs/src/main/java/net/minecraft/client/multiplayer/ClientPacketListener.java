// Stand-in for the game's packet handler, opening book screens.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.*;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    public void handleOpenBook(ClientboundOpenBookPacket packet) {
        show("Book", Minecraft.getInstance().player.getItemInHand(packet.getHand()));
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        // Prints only the first page of slot 0 when a lectern menu is open; the items are not
        // stored.
        if (Minecraft.getInstance().player.containerMenu instanceof LecternMenu) show("Lectern", packet.items().get(0));
    }

    private static void show(String kind, ItemStack book) {
        var content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (content != null) Minecraft.getInstance().setScreen(new Screen(Component.literal(kind + ": " + content.getPages(false).get(0).getString())));
    }
}
