package com.galrilix.skilltree.skill;

import net.minecraft.world.item.Item;

/**
 * One node on the tree: where it sits, how far it can be levelled, its icon,
 * and how much it grants per level.
 */
public record Skill(
        String id,
        SkillBranch branch,
        SkillSlot slot,
        /** The owning class, or {@code ""} for a base-branch node. */
        String classId,
        int maxLevel,
        Item icon,
        /** Magnitude gained per level. */
        double perLevel,
        Style style
) {

    /** How a node's value is shown. */
    public enum Style { FLAT, PERCENT, CHANCE, SECONDS, NONE }

    /** {@code skill.galrilix_skilltree.<id>.name} */
    public String nameKey() {
        // Translation keys are built from the id, so renaming a skill id breaks its language
        // entries.
        return "skill.galrilix_skilltree." + id + ".name";
    }

    /** {@code skill.galrilix_skilltree.<id>.desc} */
    public String descKey() {
        return "skill.galrilix_skilltree." + id + ".desc";
    }

    /** True for the node at the end of a long arm. */
    public boolean isCapstone() {
        // Identified by slot alone, so a class arm's last node counts as a capstone as well.
        return slot == SkillSlot.CAPSTONE;
    }

    /** True for a class arm node. */
    public boolean isClassSkill() {
        // Class membership comes from the branch, not from classId; a CLASS node needs a non-empty
        // classId or no class can unlock it.
        return branch == SkillBranch.CLASS;
    }

    /** Magnitude at {@code level}. */
    public double valueAt(int level) {
        return perLevel * level;
    }
}
