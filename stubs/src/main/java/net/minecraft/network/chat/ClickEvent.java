// Stand-in for the game's chat click events.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
    record RunCommand(String command) implements ClickEvent {}
}
