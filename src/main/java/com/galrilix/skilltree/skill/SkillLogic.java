package com.galrilix.skilltree.skill;

import com.galrilix.core.classes.PlayerClass;
import com.galrilix.core.classes.PlayerClasses;
import com.galrilix.skilltree.data.SkillData;

/**
 * The unlock rules and the cost, kept apart from {@link SkillData} so the data
 * layer never has to know what a prerequisite is.
 */
public final class SkillLogic {

    private SkillLogic() {}

    /** Base points per level, before any class multiplier. */
    public static final int COST_PER_LEVEL = 1;

    /* ===== unlocking ====================================================== */

    /**
     * Whether a skill can be taken at all, ignoring points and the level cap:
     * a class skill needs its class held, any one prerequisite must be owned,
     * and a capstone needs 8 levels spent on its long arm.
     */
    public static boolean isUnlocked(SkillData data, Skill skill, String activeClass) {
        // A class skill is shut to every other class and to the classless empty id; base nodes
        // have an empty classId and skip this check.
        if (skill.isClassSkill() && !skill.classId().equals(activeClass)) return false;

        /* ANY prerequisite will do: the ring's far node opens off either side. */
        SkillSlot[] prereqs = skill.slot().prerequisites();
        if (prereqs.length > 0 && !anySatisfied(data, skill, prereqs)) return false;

        /* The capstone gate counts only long-arm levels, so ring levels never reach it. */
        if (skill.slot() == SkillSlot.CAPSTONE && spentOnLongArm(data, skill) < Skills.CAPSTONE_GATE) return false;

        return true;
    }

    /** Whether ANY of the given siblings is held. */
    private static boolean anySatisfied(SkillData data, Skill skill, SkillSlot[] prereqs) {
        for (SkillSlot slot : prereqs) {
            Skill parent = Skills.sibling(skill, slot);
            if (parent != null && data.has(parent)) return true;
        }
        return false;
    }

    /**
     * Levels held in the four long-arm nodes next to the given skill.
     */
    public static int spentOnLongArm(SkillData data, Skill relativeTo) {
        int total = 0;
        for (SkillSlot slot : SkillSlot.LONG_ARM) {
            Skill node = Skills.sibling(relativeTo, slot);
            // Levels are summed as held, not as paid, so a level bought at double price still
            // counts once.
            if (node != null) total += data.levelOf(node);
        }
        return total;
    }

    /* ===== cost =========================================================== */

    /**
     * Points the next level costs. Class skills and players without a known
     * class pay {@link #COST_PER_LEVEL}; otherwise it is scaled by the class's
     * multiplier for the skill's branch.
     */
    public static int costOf(Skill skill, String activeClass) {
        if (skill.isClassSkill()) return COST_PER_LEVEL;
        PlayerClass cls = PlayerClasses.byId(activeClass);
        // An unknown or empty class id gets the base rate, which is how civilians pay 1 when no
        // class is found.
        if (cls == null) return COST_PER_LEVEL;      /* no known class: base rate */
        // The multiplier is looked up by the branch id string, so it must match SkillBranch ids.
        return COST_PER_LEVEL * cls.costMultiplier(skill.branch().id());
    }

    /** Whether this node costs more than the base rate for this player. */
    public static boolean isExpensiveFor(Skill skill, String activeClass) {
        return costOf(skill, activeClass) > COST_PER_LEVEL;
    }

    /* ===== spending ======================================================= */

    /**
     * Whether one more level can be bought: not at its cap, enough points for
     * its cost, and actually unlocked.
     */
    public static boolean canSpend(SkillData data, Skill skill, String activeClass) {
        // Order puts the cheap checks first; all three must pass, and cost is read from the
        // current class, not the tab.
        return data.levelOf(skill) < skill.maxLevel()
                && data.points() >= costOf(skill, activeClass)
                && isUnlocked(data, skill, activeClass);
    }

    /* ===== effective levels =============================================== */

    /**
     * The level a skill counts as: one higher while Jack of All Trades is held,
     * except for untaken skills and for Jack of All Trades itself.
     */
    public static int effectiveLevel(SkillData data, Skill skill) {
        int level = data.levelOf(skill);
        // Untaken skills stay at 0, so the bonus never turns a zero level into 1.
        if (level <= 0) return 0;
        // Identity comparison: only the shared Skills instance is excluded, so it never boosts
        // itself.
        if (skill == Skills.JACK_OF_ALL_TRADES) return level;
        if (data.has(Skills.JACK_OF_ALL_TRADES)) return level + 1;
        return level;
    }

    /**
     * The node's live value: effective level times the per-level amount.
     */
    public static double valueOf(SkillData data, Skill skill) {
        return skill.perLevel() * effectiveLevel(data, skill);
    }
}
