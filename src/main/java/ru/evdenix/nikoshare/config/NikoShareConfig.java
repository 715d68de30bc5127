/*
 * Keeps one shared settings object holding defaults until load runs: load reads
 * config/nikoshare.json with Gson, or writes the defaults there when the file is missing, and
 * swallows any error so the current values remain.
 */
package ru.evdenix.nikoshare.config;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import net.fabricmc.loader.api.FabricLoader;

public class NikoShareConfig {

    private static NikoShareConfig instance = new NikoShareConfig();

    public boolean checkUpdates = true;

    public static NikoShareConfig getInstance() {
        return instance;
    }

    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("nikoshare.json");
        Gson gson = new Gson();
        try {
            if (Files.exists(file)) {
                NikoShareConfig loaded = gson.fromJson(Files.readString(file), NikoShareConfig.class);
                // An empty file parses to null, so the defaults stay; an existing file is never
                // rewritten, even when it fails to parse.
                if (loaded != null) instance = loaded;
                return;
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, gson.toJson(instance));
        } catch (Exception ignored) {}
    }
}
