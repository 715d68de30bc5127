// Stand-in for the game's options.
package net.minecraft.client;

import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    public void updateResourcePacks(PackRepository repository) {
        // Prints the selected pack ids instead of reloading resources as Minecraft does.
        System.out.println("Reloading resources with packs: " + String.join(", ", repository.getSelectedIds()));
    }
}
