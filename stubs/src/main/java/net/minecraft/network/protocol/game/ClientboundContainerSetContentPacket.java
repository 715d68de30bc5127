// Stand-in for the game's container-content packet.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetContentPacket(List<ItemStack> items) {
}
