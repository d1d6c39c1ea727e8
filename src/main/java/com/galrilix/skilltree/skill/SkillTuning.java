package com.galrilix.skilltree.skill;

/**
 * Tuning constants for the skill tree.
 */
public final class SkillTuning {
    /** Skill points granted for each level gained. */
    public static final int POINTS_PER_LEVEL = 1;

    /** Cost of a full respec, in levels. */
    public static final int RESPEC_LEVEL_COST = 50;

    private SkillTuning() {
    }
}
