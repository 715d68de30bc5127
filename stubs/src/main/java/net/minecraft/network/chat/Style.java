// Stand-in for the game's chat style; the console shows none.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style();

    public Style withColor(ChatFormatting color) { return this; }
    public Style withUnderlined(boolean underlined) { return this; }
    public Style withClickEvent(ClickEvent clickEvent) { return this; }
}
