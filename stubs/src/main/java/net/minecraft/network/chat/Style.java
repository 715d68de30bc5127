// Stand-in for the game's chat style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent); }
    public Style withUnderlined(boolean underlined) { return new Style(color, underlined, clickEvent); }
    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent); }
}
