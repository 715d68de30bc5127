/*
 * Sets up the client side of the mod at startup: it hashes the mod's own jar with SHA-256, loads
 * the config, deletes leftover temp files, then registers a confirm command and a join hook. On
 * each server join the hook downloads the published jar off the client thread, hashes it through
 * NikoShareCommon.fetchGitHubOfficialHash and compares it with the stored local hash. If they
 * differ, it posts a clickable chat notice back on the client thread. runningModHash is the state
 * shared between startup and the join hook, so it has to be set before any join.
 */
package ru.evdenix.nikoshare;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import ru.evdenix.nikoshare.config.NikoShareConfig;
import ru.evdenix.nikoshare.gui.PackDownloader;

public class NikoShareClientMod implements ClientModInitializer {

    /**
     * Stays null when the mod container is absent, when its origin is a directory (as in a
     * development run), or when reading the jar fails.
     */
    public static String runningModHash = null;

    @Override
    public void onInitializeClient() {
        // Runs first so that the hash is ready before any join event compares against it.
        calculateRunningModHash();
        // Loaded here, before any join can fire, because checkUpdateAndNotify reads its
        // checkUpdates flag.
        NikoShareConfig.load();
        cleanupTempFiles();

        // Безопасная регистрация команд через try-catch
        registerCommandsSafely();
        registerUpdateNoticeSafely();
    }

    private void registerUpdateNoticeSafely() {
        try {
            // The isModLoaded guard lets the mod start without that Fabric module; catching
            // Throwable also covers linkage errors such as NoClassDefFoundError.
            if (FabricLoader.getInstance().isModLoaded("fabric-networking-api-v1")) {
                ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> checkUpdateAndNotify(client));
            }
        } catch (Throwable ignored) {}
    }

    private void registerCommandsSafely() {
        try {
            if (FabricLoader.getInstance().isModLoaded("fabric-command-api-v2")) {
                ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
                    // A client-side command with no arguments; returning 1 reports one success to
                    // Brigadier.
                    dispatcher.register(ClientCommands.literal("nikoshare_confirm")
                        .executes(context -> {
                            PackDownloader.confirmPendingDownload();
                            return 1;
                        }));
                });
            }
        } catch (Throwable ignored) {
            // Если Fabric API команд отсутствует или произошла ошибка, тихо игнорируем
        }
    }

    /**
     * Files.list scans only the top level of each folder, not subfolders. Deletion failures are
     * swallowed one by one, so a single locked file does not stop the rest.
     */
    private void cleanupTempFiles() {
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            String[] folders = {"resourcepacks", "shaderpacks", "mods"};
            for (String folder : folders) {
                Path dir = gameDir.resolve(folder);
                if (Files.exists(dir) && Files.isDirectory(dir)) {
                    try (Stream<Path> stream = Files.list(dir)) {
                        stream.filter(p -> {
                            String name = p.getFileName().toString().toLowerCase();
                            // The match ignores case, so "Pack.ZIP.TMP" is deleted too.
                            return name.endsWith(".tmp") || name.endsWith(".temp");
                        }).forEach(p -> {
                            try { Files.deleteIfExists(p); } catch (Exception ignored) {}
                        });
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
    }

    private void calculateRunningModHash() {
        try {
            Optional<ModContainer> mod = FabricLoader.getInstance().getModContainer("nikoshare");
            if (mod.isPresent()) {
                // Only the first origin path is hashed; a directory origin is skipped, which
                // leaves runningModHash null.
                Path modPath = mod.get().getOrigin().getPaths().get(0);
                if (Files.exists(modPath) && !Files.isDirectory(modPath)) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    try (InputStream is = Files.newInputStream(modPath)) {
                        byte[] buf = new byte[8192];
                        int read;
                        while ((read = is.read(buf)) != -1) digest.update(buf, 0, read);
                    }
                    StringBuilder sb = new StringBuilder();
                    // Each byte becomes two lowercase hex digits, so a SHA-256 digest gives 64
                    // characters.
                    for (byte b : digest.digest()) sb.append(String.format("%02x", b));
                    runningModHash = sb.toString();
                }
            }
        } catch (Exception ignored) {}
    }

    public static void checkUpdateAndNotify(Minecraft client) {
        if (!NikoShareConfig.getInstance().checkUpdates) return;
        // The download and hashing run on the common pool so the client thread is not blocked.
        CompletableFuture.runAsync(() -> {
            String officialHash = NikoShareCommon.fetchGitHubOfficialHash();
            // A null remote hash, meaning the fetch failed, suppresses the notice; a null local
            // hash with a remote hash present always triggers it. For example, remote "ab12…"
            // against local null gives needsUpdate true.
            boolean needsUpdate = officialHash != null && (runningModHash == null || !officialHash.equalsIgnoreCase(runningModHash));
            if (needsUpdate) {
                // The chat message is built on the client thread, and the player may already be
                // gone by then, hence the null check.
                client.execute(() -> {
                    if (client.player != null) {
                        MutableComponent msg = Component.translatable("nikoshare.chat.update_available")
                            .append(Component.literal("https://github.com/example-author/example-repo/").withStyle(style -> style.withColor(ChatFormatting.BLUE).withUnderlined(true).withClickEvent(new ClickEvent.OpenUrl(URI.create("https://github.com/example-author/example-repo/")))));
                        client.player.sendSystemMessage(msg);
                    }
                });
            }
        });
    }
}
