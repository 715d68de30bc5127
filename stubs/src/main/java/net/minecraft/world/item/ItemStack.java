// Stand-in for the game's item stack: empty, or a written book.
package net.minecraft.world.item;

import net.minecraft.world.item.component.WrittenBookContent;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final WrittenBookContent content;

    public ItemStack(WrittenBookContent content) {
        this.content = content;
    }

    /**
     * Empty means only null content, not the game's air or zero-count check.
     */
    public boolean isEmpty() { return content == null; }
    public boolean has(Class<?> component) { return component.isInstance(content); }
    public <T> T get(Class<T> component) { return has(component) ? component.cast(content) : null; }
}
