// Stand-in for the game's yes/no screen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    /**
     * Public here so the console can answer; Minecraft keeps it protected.
     */
    public final BooleanConsumer callback;
    private final String text;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        text = "\n  " + message.getString() + "\n  [" + yesButton.getString() + "] [" + noButton.getString() + "]";
    }

    @Override
    public String toString() { return super.toString() + text; }
}
