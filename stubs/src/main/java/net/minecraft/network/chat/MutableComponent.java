// Stand-in for the game's chat component: a text or translated key, then appended parts.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private String appended = "";

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component part) {
        appended += part.getString();
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        // The changed style is dropped, unlike Minecraft, which keeps it, so click events never
        // reach the text.
        change.apply(Style.EMPTY);
        return this;
    }

    @Override
    public String getString() {
        return (args == null ? text : String.format(Minecraft.getInstance().language.getOrDefault(text, text),
                Stream.of(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray())) + appended;
    }
}
