package com.galrilix.skilltree.skill;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree's geometry: where every node sits around the core, how big it is
 * drawn, and which edges connect the nodes.
 *
 * <p>Each base branch has two headings, one for its ring and one for its long
 * arm; all class arms share one heading. Coordinates are centred on the core.
 */
public final class SkillLayout {

    private SkillLayout() {}

    /* ===== geometry constants ============================================= */

    /** Core node radius. */
    public static final int CORE_R = 18;

    /** Distance from the core to a heading's first node, and the step between long-arm nodes. */
    public static final int R0 = 96;
    public static final int R_STEP = 58;
    /** Sideways offset of the ring's left and right nodes. */
    public static final int RING_SPREAD = 46;

    /** How far beyond the near ring node the far ring node sits; the sides sit halfway. */
    public static final int RING_DEPTH = 104;

    /** Per-axis stretch of the layout, wider than tall. */
    public static final double X_SCALE = 1.32;
    public static final double Y_SCALE = 0.86;

    /* ===== the sectors ==================================================== */

    /** One heading shared by the class arms, plus a ring and a long-arm heading per base branch. */
    public static final int HEADINGS = 1 + SkillBranch.BASE.length * 2;

    /** Even spacing of the headings around the core. */
    private static final double HEADING_STEP = 360.0 / HEADINGS;

    /** Straight up on screen: zero points east and y grows downward. */
    private static final double FIRST_HEADING = -90.0;

    /* ===== layout ======================================================== */

    /**
     * The heading, in degrees, of a branch's ring or long arm. Class arms take
     * the first heading; each base branch then takes its ring heading followed
     * by its long-arm heading.
     */
    public static double headingOf(SkillBranch branch, boolean ring) {
        int index;
        if (branch == SkillBranch.CLASS) {
            index = 0;
        } else {
            int i = indexOfBase(branch);
            // Class arms take index 0, then MINING ring 1 and arm 2, FIGHTING 3 and 4, and so on;
            // MINING's ring sits at -90 + 40 = -50 degrees.
            index = 1 + i * 2 + (ring ? 0 : 1);
        }
        return FIRST_HEADING + index * HEADING_STEP;
    }

    /** The heading of any skill's node, ring or not. */
    public static double headingOf(Skill skill) {
        return headingOf(skill.branch(), skill.slot().isRing());
    }

    private static int indexOfBase(SkillBranch branch) {
        for (int i = 0; i < SkillBranch.BASE.length; i++) {
            if (SkillBranch.BASE[i] == branch) return i;
        }
        // An unknown branch falls back to the first base branch's headings instead of failing.
        return 0;
    }

    /**
     * Where a skill's node sits: a distance along its heading, plus a sideways
     * offset for the ring's left and right nodes, scaled per axis.
     */
    public static Node nodeOf(Skill skill) {
        double heading = Math.toRadians(headingOf(skill));
        double cos = Math.cos(heading);
        double sin = Math.sin(heading);

        /* The perpendicular, so side offsets stay at right angles to the heading. */
        double sideX = -sin;
        double sideY = cos;

        double along;
        double across;
        switch (skill.slot()) {
            /* The long arm walks straight out along its heading, evenly spaced. */
            case LONG_0, LONG_1, LONG_2, LONG_3, CAPSTONE -> {
                // Capstone index 4 gives 96 + 4 * 58 = 328 units out, before scaling.
                along = R0 + longIndex(skill.slot()) * R_STEP;
                across = 0;
            }
            case RING_NEAR  -> { along = R0;                  across = 0; }
            /* The sides sit halfway to the far node, one to either side. */
            case RING_LEFT  -> { along = R0 + RING_DEPTH / 2; across = -RING_SPREAD; }
            case RING_RIGHT -> { along = R0 + RING_DEPTH / 2; across = RING_SPREAD; }
            case RING_FAR   -> { along = R0 + RING_DEPTH;     across = 0; }
            default         -> { along = R0;                  across = 0; }
        }

        // Scaling is applied after rotation, so the whole layout is an ellipse, not just the
        // radii.
        double x = (cos * along + sideX * across) * X_SCALE;
        double y = (sin * along + sideY * across) * Y_SCALE;
        // Rounding to int can shift a node by up to half a unit; the stored heading stays
        // unrounded.
        return new Node(skill, (int) Math.round(x), (int) Math.round(y), headingOf(skill));
    }

    private static int longIndex(SkillSlot slot) {
        return switch (slot) {
            case LONG_0 -> 0;  case LONG_1 -> 1;  case LONG_2 -> 2;
            case LONG_3 -> 3;  case CAPSTONE -> 4;
            default -> 0;
        };
    }

    /** The drawn radius: larger further out, largest for the capstone. */
    public static int radiusOf(Skill skill) {
        if (skill.isCapstone()) return 15;
        return switch (skill.slot()) {
            case LONG_0, RING_NEAR  -> 11;
            case LONG_1, RING_LEFT, RING_RIGHT -> 12;
            case LONG_2             -> 13;
            case LONG_3, RING_FAR   -> 14;
            default                 -> 12;
        };
    }

    /**
     * The edges to draw: one per prerequisite that exists, and a core edge for
     * each node without prerequisites.
     */
    public static List<Edge> edgesFor(List<Skill> all) {
        List<Edge> edges = new ArrayList<>();
        for (Skill skill : all) {
            SkillSlot[] prereq = skill.slot().prerequisites();
            // Nodes with no prerequisite get one core edge, which Edge marks with a null from.
            if (prereq.length == 0) {
                edges.add(new Edge(null, skill));
                continue;
            }
            for (SkillSlot p : prereq) {
                Skill parent = Skills.sibling(skill, p);
                // A missing sibling gives no edge, so a partly filled arm still draws without
                // failing.
                if (parent != null) edges.add(new Edge(parent, skill));
            }
        }
        return edges;
    }

    /** The bounding size of the whole layout, measured once and then cached. */
    public static int contentWidth() {
        measure();
        return contentWidth;
    }

    public static int contentHeight() {
        measure();
        return contentHeight;
    }

    private static int contentWidth;
    private static int contentHeight;

    private static void measure() {
        // A zero width means not yet measured; if Skills.all() were empty it would stay zero and
        // be measured again on every call.
        if (contentWidth > 0) return;
        int halfW = 0;
        int halfH = 0;
        for (Skill skill : Skills.all()) {
            Node node = nodeOf(skill);
            // The margin is added to each node's radius, so the box holds the node plus 24 units
            // on every side.
            int r = radiusOf(skill) + FIT_MARGIN;
            halfW = Math.max(halfW, Math.abs(node.x()) + r);
            halfH = Math.max(halfH, Math.abs(node.y()) + r);
        }
        // Doubling the largest half-extent keeps the core centred even though the layout is not
        // symmetric.
        contentWidth = halfW * 2;
        contentHeight = halfH * 2;
    }

    /** Extra room kept around each node when measuring the layout. */
    private static final int FIT_MARGIN = 24;

    /** The point just outside the core toward the given heading, in layout units. */
    public static int[] coreExit(double headingDegrees) {
        double heading = Math.toRadians(headingDegrees);
        // 24 is a fixed exit radius, scaled like nodes so the edge start follows the same ellipse.
        return new int[] { (int) Math.round(Math.cos(heading) * 24.0 * X_SCALE),
                (int) Math.round(Math.sin(heading) * 24.0 * Y_SCALE) };
    }

    /* ===== types =========================================================== */

    /** A node's position in the layout, relative to the core. */
    public record Node(Skill skill, int x, int y, double heading) {}

    /** A line to draw.  {@code from == null} means the node opens off the core. */
    public record Edge(Skill from, Skill to) {
        public boolean fromCore() { return from == null; }
    }
}
