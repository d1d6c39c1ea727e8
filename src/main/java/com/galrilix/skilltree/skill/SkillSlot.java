package com.galrilix.skilltree.skill;

/**
 * The positions a skill can take within a branch: a long arm of four nodes
 * ending in a capstone, and a ring of four nodes.
 *
 * <p>A prerequisite is always an earlier slot.
 */
public enum SkillSlot {
    /** The long arm, a strict chain. */
    LONG_0(true),
    LONG_1(false),
    LONG_2(false),
    LONG_3(false),
    /** The end of the long arm. */
    CAPSTONE(false),
    /** The ring's near node, open from the start. */
    RING_NEAR(true),
    RING_LEFT(false),
    RING_RIGHT(false),
    /** The ring's far node, opened by either side. */
    RING_FAR(false);

    private final boolean openFromStart;

    SkillSlot(boolean openFromStart) {
        this.openFromStart = openFromStart;
    }

    /** Whether this slot is unlocked on an empty tree. */
    public boolean openFromStart() {
        return openFromStart;
    }

    /** True for the ring's nodes. */
    public boolean isRing() {
        // Relies on declaration order: every constant from RING_NEAR on is a ring node, so new
        // long-arm slots must be declared before it.
        return ordinal() >= RING_NEAR.ordinal();
    }

    /** True for a node on the long arm. */
    public boolean isLong() {
        return !isRing();
    }

    /**
     * The sibling slots this slot hangs from. Any one of them is enough
     * ({@link SkillLogic#isUnlocked}).
     */
    public SkillSlot[] prerequisites() {
        return switch (this) {
            // Only these two have no prerequisites, which matches the two slots marked
            // openFromStart.
            case LONG_0, RING_NEAR -> EMPTY;
            case LONG_1            -> new SkillSlot[] { LONG_0 };
            case LONG_2            -> new SkillSlot[] { LONG_1 };
            case LONG_3            -> new SkillSlot[] { LONG_2 };
            case CAPSTONE          -> new SkillSlot[] { LONG_3 };
            case RING_LEFT, RING_RIGHT -> new SkillSlot[] { RING_NEAR };
            // Either side is enough; SkillLogic treats this list as an any-of, not an all-of.
            case RING_FAR          -> new SkillSlot[] { RING_LEFT, RING_RIGHT };
        };
    }

    /**
     * The shared empty array is returned to callers, who must not rely on writing into it.
     */
    private static final SkillSlot[] EMPTY = new SkillSlot[0];

    /** The long arm before the capstone, in order. */
    public static final SkillSlot[] LONG_ARM = { LONG_0, LONG_1, LONG_2, LONG_3 };
}
