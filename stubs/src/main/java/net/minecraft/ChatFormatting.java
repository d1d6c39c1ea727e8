// Stand-in for the game's ChatFormatting: the text colours and the bold format.
package net.minecraft;

/**
 * Fewer constants than the game's, which has all sixteen colours and more formats.
 */
public enum ChatFormatting {
    DARK_GRAY(0x555555),
    GRAY(0xAAAAAA),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    GOLD(0xFFAA00),
    YELLOW(0xFFFF55),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** RGB, or null for a format that is not a colour. */
    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }
}
