// Stand-in for the game's player.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer {
    private final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu() {};
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public ItemStack mainHand = ItemStack.EMPTY;
    public boolean sneaking;

    public boolean isShiftKeyDown() { return sneaking; }
    public ItemStack getItemInHand(InteractionHand hand) { return mainHand; }

    public void closeContainer() {
        containerMenu = inventoryMenu;
        System.out.println("Container closed");
    }

    /**
     * Prints "Chat: " and the text instead of adding it to the chat window.
     */
    public void sendSystemMessage(Component message) {
        System.out.println("Chat: " + message.getString());
    }
}
