package com.galrilix.skilltree.server;

import com.galrilix.core.classes.PlayerClasses;
import com.galrilix.skilltree.SkillTreeMod;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillBranch;
import com.galrilix.skilltree.skill.SkillLayout;
import com.galrilix.skilltree.skill.SkillLogic;
import com.galrilix.skilltree.skill.SkillSlot;
import com.galrilix.skilltree.skill.Skills;

import java.util.List;

/**
 * Start-up self-test of the tree's shape, unlock rules and costs. Every check
 * is logged, and the computed layout is dumped at the end.
 *
 * <p>Runs only when the {@code galrilix.selftest} system property is true.
 */
public final class TreeSelfTest {

    public static final String PROPERTY = "galrilix.selftest";

    private TreeSelfTest() {}

    /**
     * Static counters are never reset, so a second enabled run in the same JVM adds its totals
     * onto the first.
     */
    private static int passed;
    private static int failed;

    public static void runIfEnabled() {
        // Boolean.getBoolean reads a system property, so the test is switched on with
        // -Dgalrilix.selftest=true; an unset or non-"true" value skips everything, including the
        // layout dump.
        if (!Boolean.getBoolean(PROPERTY)) return;

        checkShape();
        checkUnlockRules();
        checkCosts();
        dumpLayout();

        // The total is derived from the two counters, so every check() call counts exactly once
        // toward it.
        SkillTreeMod.LOGGER.info("[tree] {} of {} checks passed", passed, passed + failed);
        SkillTreeMod.LOGGER.info("[tree] COMPLETE{}", failed == 0 ? "" : " - WITH " + failed + " FAILURE(S)");
    }

    /* ===== shape =========================================================== */

    private static void checkShape() {
        /* Four base branches, every slot filled in each. */
        for (SkillBranch branch : SkillBranch.BASE)
            for (SkillSlot slot : SkillSlot.values())
                check(branch.id() + " fills " + slot, true, Skills.at(branch, slot) != null);

        /* Every class with an arm carries a full one: four long-arm nodes and a capstone. */
        int armed = 0;
        for (String classId : PlayerClasses.ids()) {
            List<Skill> arm = Skills.ofClass(classId);
            // An empty arm is allowed for one class only; any other class without an arm shows up
            // as a failure here rather than being skipped silently.
            if (arm.isEmpty()) {
                /* Only the classless option may have no arm. */
                check(classId + " is the classless option", "civilian", classId);
                continue;
            }
            armed++;
            // The expected 5 is four LONG_ARM slots plus the capstone, matching SkillSlot's
            // long-arm layout.
            check(classId + " arm has 5 skills", 5 /* 4 long + 1 capstone */, arm.size());
            for (SkillSlot slot : SkillSlot.LONG_ARM)
                check(classId + " fills " + slot, true, Skills.atClass(classId, slot) != null);
            check(classId + " has a capstone", true, Skills.atClass(classId, SkillSlot.CAPSTONE) != null);
        }

        // Each base branch fills all nine slots and each armed class adds five, e.g. four base
        // branches and three armed classes give 36 + 15 = 51.
        check("total skills", 4 * 9 + 5 * armed, Skills.all().size());
    }

    /* ===== chain + ring rules ============================================== */

    private static void checkUnlockRules() {
        // An empty class id is passed below so class arms stay shut and only the base-branch rules
        // are exercised.
        SkillData empty = SkillData.EMPTY;

        /* Only the slots marked open from the start are unlocked on an empty tree. */
        for (SkillBranch branch : SkillBranch.BASE)
            for (SkillSlot slot : SkillSlot.values())
                check(branch.id() + "/" + slot + " open at start",
                        slot.openFromStart(), SkillLogic.isUnlocked(empty, Skills.at(branch, slot), ""));

        /* Ring: the sides open once the near node is taken, the far node once either side is. */
        Skill near  = Skills.at(SkillBranch.MINING, SkillSlot.RING_NEAR);
        Skill left  = Skills.at(SkillBranch.MINING, SkillSlot.RING_LEFT);
        Skill right = Skills.at(SkillBranch.MINING, SkillSlot.RING_RIGHT);
        Skill far   = Skills.at(SkillBranch.MINING, SkillSlot.RING_FAR);

        // withLevel is chained off shared states, so each check builds on a known starting tree
        // rather than on earlier checks.
        SkillData nearOnly = empty.withLevel(near, 1);
        check("ring sides open once near is taken", true, SkillLogic.isUnlocked(nearOnly, left, ""));
        check("ring far still shut with only near", false, SkillLogic.isUnlocked(nearOnly, far, ""));
        check("ring far opens via the left side", true,
                SkillLogic.isUnlocked(nearOnly.withLevel(left, 1), far, ""));
        check("ring far opens via the right side", true,
                SkillLogic.isUnlocked(nearOnly.withLevel(right, 1), far, ""));

        /* Long arm: a strict chain, and the capstone needs 8 levels spent on the arm. */
        Skill l0 = Skills.at(SkillBranch.MINING, SkillSlot.LONG_0);
        Skill l1 = Skills.at(SkillBranch.MINING, SkillSlot.LONG_1);
        Skill l2 = Skills.at(SkillBranch.MINING, SkillSlot.LONG_2);
        Skill l3 = Skills.at(SkillBranch.MINING, SkillSlot.LONG_3);
        Skill capstone = Skills.at(SkillBranch.MINING, SkillSlot.CAPSTONE);

        SkillData chain = empty.withLevel(l0, 1).withLevel(l1, 1).withLevel(l2, 1).withLevel(l3, 1);
        // Four single levels along the chain total 4, below the gate of 8, so the capstone stays
        // shut even with LONG_3 held.
        check("capstone shut on a bare chain (4 < 8)", false, SkillLogic.isUnlocked(chain, capstone, ""));

        /* Ring levels never count toward the capstone. */
        SkillData ringLoaded = chain.withLevel(near, 5).withLevel(left, 5).withLevel(right, 5).withLevel(far, 5);
        // Twenty ring levels are added on top of the 4 arm levels; the capstone must still be shut
        // because the gate sums only LONG_ARM slots.
        check("a full ring cannot buy the capstone", false, SkillLogic.isUnlocked(ringLoaded, capstone, ""));

        /* ...only arm levels can, however they are spread over the arm. */
        SkillData armPaid = empty.withLevel(l0, 5).withLevel(l1, 1).withLevel(l2, 1).withLevel(l3, 1);
        // 5 + 1 + 1 + 1 = 8 meets the gate exactly, and LONG_3 is held, so both capstone
        // conditions are met.
        check("capstone opens at 8 on the arm", true, SkillLogic.isUnlocked(armPaid, capstone, ""));

        // Ten arm levels clear the level gate, but LONG_3 is untaken, so the prerequisite alone
        // keeps the capstone shut.
        SkillData armPaidNoTip = empty.withLevel(l0, 5).withLevel(l1, 5);
        check("capstone still shut without the node before it", false,
                SkillLogic.isUnlocked(armPaidNoTip, capstone, ""));

        /* A class arm is open only to its own class. */
        Skill warriorFirst = Skills.atClass("warrior", SkillSlot.LONG_0);
        check("warrior node open to a warrior", true, SkillLogic.isUnlocked(empty, warriorFirst, "warrior"));
        check("warrior node shut to a mage", false, SkillLogic.isUnlocked(empty, warriorFirst, "mage"));
        check("warrior node shut to the classless", false, SkillLogic.isUnlocked(empty, warriorFirst, ""));
    }

    /* ===== cost =========================================================== */

    private static void checkCosts() {
        Skill miningRing  = Skills.at(SkillBranch.MINING, SkillSlot.RING_NEAR);
        Skill fightingRing = Skills.at(SkillBranch.FIGHTING, SkillSlot.RING_NEAR);
        // The class node is checked against its own class because costOf returns the base rate for
        // every class skill before looking at the player's class.
        Skill warriorNode = Skills.atClass("warrior", SkillSlot.LONG_0);

        /* Classes pay double in some branches and the base rate in others; civilians always pay the base rate. */
        check("warrior pays double in mining", 2, SkillLogic.costOf(miningRing, "warrior"));
        check("warrior pays the base rate in fighting", 1, SkillLogic.costOf(fightingRing, "warrior"));
        check("mage pays double in fighting", 2, SkillLogic.costOf(fightingRing, "mage"));
        check("civilian pays the base rate in mining", 1, SkillLogic.costOf(miningRing, "civilian"));
        check("civilian pays the base rate in fighting", 1, SkillLogic.costOf(fightingRing, "civilian"));

        /* Arm nodes are never surcharged by their own class. */
        check("a class arm is never surcharged", 1, SkillLogic.costOf(warriorNode, "warrior"));

        /* Further per-class surcharges. */
        Skill defenseRing = Skills.at(SkillBranch.DEFENSE, SkillSlot.RING_NEAR);
        check("engineer pays double in defense", 2, SkillLogic.costOf(defenseRing, "engineer"));
        check("farmer pays double in mining", 2, SkillLogic.costOf(miningRing, "farmer"));
        Skill otherRing = Skills.at(SkillBranch.OTHER, SkillSlot.RING_NEAR);
        check("miner pays double in other", 2, SkillLogic.costOf(otherRing, "miner"));
        check("miner pays the base rate in mining", 1, SkillLogic.costOf(miningRing, "miner"));
        check("alchemist pays double in defense", 2, SkillLogic.costOf(defenseRing, "alchemist"));

        /* Affordability follows the surcharged price. */
        SkillData onePoint = SkillData.EMPTY.withPoints(1);
        check("warrior cannot afford a 2-point mining node with 1 point", false,
                SkillLogic.canSpend(onePoint, miningRing, "warrior"));
        check("civilian can afford it with 1 point", true,
                SkillLogic.canSpend(onePoint, miningRing, "civilian"));

        /* Respec refunds what was PAID, not what the node would cost today. */
        SkillData bought = SkillData.EMPTY.withPoints(10).buy(miningRing, SkillLogic.costOf(miningRing, "warrior"));
        check("buying as a warrior deducts 2", 8, bought.points());
        check("the tab records 2", 2, bought.paid());
        // 10 - 2 = 8 after the purchase; refunding the recorded 2 restores 10 whatever costOf
        // would return now.
        check("respec refunds what was paid, not today's price", 10, bought.respec().points());
        check("respec clears the tab", 0, bought.respec().paid());
        check("respec clears the levels", 0, bought.respec().levelOf(miningRing));
    }

    /* ===== layout dump ==================================================== */

    private static void dumpLayout() {
        for (Skill skill : Skills.all()) {
            var node = SkillLayout.nodeOf(skill);
            SkillTreeMod.LOGGER.info("[tree] NODE {} {} {} {} {} {} {}", skill.id(), skill.branch().id(), skill.slot(),
                    node.x(), node.y(), SkillLayout.radiusOf(skill),
                    skill.classId().isEmpty() ? "-" : skill.classId());
        }
        for (var edge : SkillLayout.edgesFor(Skills.all())) {
            SkillTreeMod.LOGGER.info("[tree] EDGE {} {}", edge.fromCore() ? "CORE" : edge.from().id(), edge.to().id());
        }
    }

    /* ===== harness ======================================================== */

    private static void check(String what, Object expected, Object actual) {
        // Expected values are boxed, so ints compare with Integer.equals and booleans with
        // Boolean.equals; an int against a long would never match.
        boolean ok = expected.equals(actual);
        if (ok) passed++; else failed++;
        SkillTreeMod.LOGGER.info("[tree] {} {} (expected {}, got {})", ok ? "PASS" : "**FAIL**", what, expected, actual);
    }
}
