// Stand-in for the game's screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    public Screen(Component title) {
        this.title = title;
    }

    /**
     * Console rendering: "Screen: " plus the title.
     */
    @Override
    public String toString() { return "Screen: " + title.getString(); }
}
