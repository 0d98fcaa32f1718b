// Stand-in for Minecraft's chat Component: text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = new Style(null, null);

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // The text as the console shows it: a clickable part is followed by the command it runs.
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(text);
        if (style.clickEvent() != null) {
            out.append("(").append(style.clickEvent().value()).append(")");
        }
        siblings.forEach(out::append);
        return out.toString();
    }
}
