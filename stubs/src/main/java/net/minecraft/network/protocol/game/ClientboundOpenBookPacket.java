// Stand-in for the game's open-book packet.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;

public record ClientboundOpenBookPacket(InteractionHand getHand) {
}
