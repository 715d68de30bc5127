/*
 * Downloads a shared pack into the game folder named by its type and installs it, reporting each
 * step in chat. The transfer runs on a background thread into name.tmp; when name already exists,
 * the temp path and type are held in static fields until confirmPendingDownload installs them.
 * install renames the temp file over the target, then on the client thread rescans and enables
 * resource packs before announcing the result.
 */
package ru.evdenix.nikoshare.gui;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

import ru.evdenix.nikoshare.NikoShareCommon;
import ru.evdenix.nikoshare.NikoShareCommon.PackType;

public class PackDownloader {

    /**
     * Holds only the latest download that met an existing file; confirmPendingDownload clears
     * pendingTemp before installing.
     */
    private static Path pendingTemp;
    private static PackType pendingType;

    public static void downloadAndApply(NikoShareCommon.ShareInfo info) {
        chat(Component.translatable("nikoshare.download.started", Component.translatable(info.type.getTranslationKey())));
        CompletableFuture.runAsync(() -> {
            Path temp = null;
            try {
                // Only resource packs get this online check, and a failed check returns before any
                // file is written.
                if (info.type == PackType.RESOURCE_PACK && !NikoShareCommon.checkOnlineResourcePack(info.url)) {
                    chat(Component.translatable("nikoshare.download.not_resourcepack"));
                    return;
                }
                HttpURLConnection conn = (HttpURLConnection) info.url.openConnection();
                // Any status other than 200, such as 404, becomes an IOException whose message
                // fail shows in chat.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode());
                String name = NikoShareCommon.getFileNameForType(info.type, info.url, conn.getHeaderField("Content-Disposition"));
                Path dir = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve(info.type.getFolderName()));
                // The download goes to name.tmp so an existing pack of the same name stays
                // untouched until install moves the temp file over it.
                temp = dir.resolve(name + ".tmp");
                try (InputStream in = conn.getInputStream()) {
                    Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
                }
                // Example: resourcepacks/pack.zip exists, so pack.zip.tmp is kept and the player
                // must run /nikoshare_confirm, offered as the message's click action.
                if (Files.exists(dir.resolve(name))) {
                    pendingTemp = temp;
                    pendingType = info.type;
                    chat(Component.translatable("nikoshare.download.exists", name)
                        .withStyle(style -> style.withClickEvent(new ClickEvent.RunCommand("/nikoshare_confirm"))));
                    return;
                }
                install(temp, info.type);
            } catch (Exception e) {
                fail(e, temp);
            }
        });
    }

    public static void confirmPendingDownload() {
        Path temp = pendingTemp;
        // Cleared before installing, so a second confirm, or one after a failed install, reports
        // that nothing is pending.
        pendingTemp = null;
        if (temp == null) {
            chat(Component.translatable("nikoshare.download.nothing_pending"));
            return;
        }
        try {
            install(temp, pendingType);
        } catch (Exception e) {
            fail(e, temp);
        }
    }

    private static void install(Path temp, PackType type) throws IOException {
        // Strips only a trailing .tmp: pack.zip.tmp becomes pack.zip, which then replaces any file
        // of that name.
        String name = temp.getFileName().toString().replaceFirst("\\.tmp$", "");
        Files.move(temp, temp.resolveSibling(name), StandardCopyOption.REPLACE_EXISTING);
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            if (type == PackType.RESOURCE_PACK) {
                PackRepository repository = client.getResourcePackRepository();
                // The repository is rescanned first so the new file is known before addPack
                // selects it as file/name.
                repository.reload();
                repository.addPack("file/" + name);
                client.options.updateResourcePacks(repository);
            }
            chat(Component.translatable(type.getTranslationKey() + ".applied", name));
        });
    }

    private static void fail(Exception e, Path temp) {
        chat(Component.translatable("nikoshare.download.failed", e.getMessage()));
        // Deleting the temp file is best effort; a delete error is ignored so the failure message
        // still stands.
        if (temp != null) try { Files.deleteIfExists(temp); } catch (Exception ignored) {}
    }

    private static void chat(Component message) {
        Minecraft client = Minecraft.getInstance();
        // Queued on the client thread, which dereferences the player when the task runs.
        client.execute(() -> client.player.sendSystemMessage(message));
    }
}
