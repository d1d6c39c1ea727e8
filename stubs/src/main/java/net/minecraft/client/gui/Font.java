// Stand-in for the game's font metrics: a fixed 9-unit line and 6 GUI units per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        // Every character counts 6 units here; the game's font measures each glyph's own width.
        return 6 * text.codePointCount(0, text.length());
    }
}
