// Stand-in for the game's lectern menu.
package net.minecraft.world.inventory;

public class LecternMenu extends AbstractContainerMenu {
}
