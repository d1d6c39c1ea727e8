// Stand-in for the game's text component: a translatable or literal text with its formats.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {

    private final String key;
    private final String literal;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();

    private Component(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, null, args);
    }

    public static Component literal(String text) {
        return new Component(null, text, new Object[0]);
    }

    public static Component empty() {
        return literal("");
    }

    /** Adds the formats to this component and returns it. */
    public Component withStyle(ChatFormatting... formats) {
        this.formats.addAll(Arrays.asList(formats));
        return this;
    }

    public Component copy() {
        Component copy = new Component(key, literal, args.clone());
        copy.formats.addAll(formats);
        return copy;
    }

    /** The text as shown: the key looked up in the language files, its args filled in. */
    public String getString() {
        if (literal != null) return literal;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        return Language.getInstance().format(key, shown);
    }

    /** RGB of the first colour this component carries, or null. */
    public Integer colour() {
        for (ChatFormatting format : formats) {
            if (format.isColor()) return format.getColor();
        }
        return null;
    }

    public boolean isBold() {
        return formats.contains(ChatFormatting.BOLD);
    }

    @Override
    public String toString() {
        return getString();
    }
}
