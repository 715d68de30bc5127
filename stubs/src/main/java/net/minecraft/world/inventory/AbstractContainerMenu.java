// Stand-in for the game's container menu.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public List<ItemStack> items = List.of();
}
