// Stand-in for the game's written book content.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record WrittenBookContent(List<Component> pages) {
    public List<Component> getPages(boolean filtered) { return pages; }
}
