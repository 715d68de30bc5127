// Stand-in for the game's pack repository: the packs in resourcepacks, as file/<name>.
package net.minecraft.server.packs.repository;

import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

public class PackRepository {
    private final Path folder;
    private final Set<String> available = new HashSet<>();
    private final Set<String> selected = new LinkedHashSet<>(List.of("vanilla"));

    public PackRepository(Path folder) {
        this.folder = folder;
    }

    public void reload() {
        available.clear();
        // Lists one folder, unlike the game, which gathers packs from its registered repository
        // sources.
        try (Stream<Path> packs = Files.list(folder)) {
            packs.filter(pack -> Files.isDirectory(pack) || pack.toString().endsWith(".zip")).forEach(pack -> available.add("file/" + pack.getFileName()));
        } catch (Exception ignored) {}
    }

    public boolean addPack(String id) { return available.contains(id) && selected.add(id); }
    public Collection<String> getSelectedIds() { return selected; }
}
