// Stand-in for Fabric Loader's mod container, read from fabric.mod.json.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.*;

import net.fabricmc.loader.api.metadata.ModOrigin;

/**
 * path is transient, so Gson skips it; FabricLoader.main sets it.
 */
public class ModContainer {
    String id;
    List<String> provides = List.of();
    List<String> mixins = List.of();
    Map<String, List<String>> entrypoints = Map.of();
    transient Path path;

    public String getId() { return id; }
    public ModOrigin getOrigin() { return () -> List.of(path); }
}
