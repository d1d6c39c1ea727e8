package com.galrilix.skilltree.skill;

import net.minecraft.ChatFormatting;

/**
 * A branch of the tree: the four base branches plus the class arms, each with
 * its own colours.
 */
public enum SkillBranch {

    /**
     * Colours are ARGB with a fully opaque alpha byte; a zero alpha would draw nothing.
     */
    MINING("mining",     0xFFD9A441, 0xFF4A3418, ChatFormatting.GOLD),

    FIGHTING("fighting", 0xFFC9524F, 0xFF4A1A18, ChatFormatting.RED),

    DEFENSE("defense",   0xFF5288C9, 0xFF17293F, ChatFormatting.AQUA),

    OTHER("other",       0xFF59B25C, 0xFF1B3A20, ChatFormatting.GREEN),

    /** The class arms. */
    CLASS("class",       0xFFB9A6D8, 0xFF2A2140, ChatFormatting.LIGHT_PURPLE);

    /** The four base branches, in layout order. */
    public static final SkillBranch[] BASE = { MINING, FIGHTING, DEFENSE, OTHER };

    /** Accent colour (ARGB). */
    private final int accent;

    /** Fill colour (ARGB). */
    private final int fill;

    /** Text colour for the branch. */
    private final ChatFormatting textColour;

    private final String id;

    SkillBranch(String id, int accent, int fill, ChatFormatting textColour) {
        this.id = id;
        this.accent = accent;
        this.fill = fill;
        this.textColour = textColour;
    }

    public String id() { return id; }

    /** Accent colour (ARGB). */
    public int accent() { return accent; }

    /** Fill colour (ARGB). */
    public int fill() { return fill; }

    /** Text colour for the branch. */
    public ChatFormatting textColour() { return textColour; }

    /** {@code skilltree.galrilix_skilltree.branch.<id>} */
    public String translationKey() {
        return "skilltree.galrilix_skilltree.branch." + id;
    }

    /** The four base branches, as opposed to the class arms. */
    public boolean isBase() {
        // Everything except CLASS counts as base, so a new branch added here is treated as base
        // unless it is also excluded.
        return this != CLASS;
    }
}
