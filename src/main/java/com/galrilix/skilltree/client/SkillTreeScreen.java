package com.galrilix.skilltree.client;

import com.galrilix.core.classes.PlayerClass;
import com.galrilix.core.classes.PlayerClasses;
import com.galrilix.core.data.ClassAttachments;
import com.galrilix.skilltree.SkillTreeMod;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.net.SkillPayloads;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillLayout;
import com.galrilix.skilltree.skill.SkillLogic;
import com.galrilix.skilltree.skill.SkillSlot;
import com.galrilix.skilltree.skill.Skills;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2fStack;

/**
 * The skill tree browser: a pannable, zoomable map of the visible skills drawn over a starfield,
 * with a points badge and respec button on top, a hint line below, and a scrollable stats panel
 * on the right when the window is wide enough.
 */
public class SkillTreeScreen extends Screen {
    /** Tree-space size of the laid-out tree, used for fitting and pan limits. */
    private static final int CONTENT_W = SkillLayout.contentWidth();

    private static final int CONTENT_H = SkillLayout.contentHeight();
    /** Radius of the core disc. */
    private static final int ROOT_R = 18;

    // -- chrome strip geometry -------------------------------------------------------------------

    private static final int TOP_H = 30;
    private static final int BOTTOM_H = 16;
    private static final int PANEL_W = 134;
    private static final int PANEL_MIN_WIDTH = 400;

    private static final float MIN_ZOOM = 0.3F;
    private static final float MAX_ZOOM = 2.2F;

    // -- chrome ----------------------------------------------------------------------------------

    private static final int SPACE = 0xFF06060B;
    private static final int BAND = 0xE60D0D14;
    private static final int PANEL_BG = 0xC00A0A11;
    private static final int EDGE = 0xFF2A2734;
    private static final int WIRE_DEAD = 0xFF2E2B38;
    private static final int CORE = 0xFFFFD27A;
    private static final int TEXT = 0xFFE8E4EC;
    private static final int TEXT_DIM = 0xFF7E7A8A;
    private static final int BADGE_EDGE = 0xFFCB4B4B;
    private static final int BADGE_TEXT = 0xFFFF7A6E;

    /**
     * Tooltip card fill and edge: a flat fill with a 1px rule, drawn by {@link #box} rather than by
     * the generic tooltip renderer.
     */
    private static final int TIP_BG = 0xF00E0A16;

    private static final int TIP_EDGE = 0xFF4A3A72;
    /** GUI scale at which tooltips are drawn at full size; see {@link #tooltipScale()}. */
    private static final int TOOLTIP_TARGET_GUI_SCALE = 2;
    private static final int TOOLTIP_GAP = 4;

    // -- layout ----------------------------------------------------------------------------------

    /** Largest radius with precomputed scanlines. */
    private static final int MAX_R = 48;

    /**
     * Filled-circle scanlines keyed by radius, built once. Every node is a flat filled disc; this
     * replaces per-pixel distance tests with one row-fill per scanline.
     */
    private static final int[][] SPANS = new int[MAX_R + 1][];

    static {
        for (int r = 0; r <= MAX_R; r++) {
            int[] spans = new int[2 * r + 1];
            for (int dy = -r; dy <= r; dy++) {
                // Half-width of row dy, rounded to the nearest pixel. For example, r = 18 and dy =
                // 10 gives sqrt(324 - 100) = sqrt(224) ≈ 14.97, stored as 15. The max(0, ...)
                // guard is a floor only, since |dy| <= r keeps the operand non-negative anyway.
                spans[dy + r] = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
            }
            SPANS[r] = spans;
        }
    }

    /** Current tree scale. */
    private float zoom = 1.0F;

    /** Pan offsets added to the tree's natural centre, in screen pixels. */
    private double panX;

    private double panY;
    private boolean dragging;

    /**
     * Scroll offset of the stats panel, in pixels, and the content height last measured — kept so
     * {@link #mouseScrolled} can clamp against the layout the last frame actually drew.
     */
    private int panelScroll;

    private int panelContentHeight;

    private Button respecButton;

    // -- starfield -------------------------------------------------------------------------------

    /** The faraway stars, positioned and tinted once per viewport size. Packed parallel arrays. */
    private int[] starX = new int[0];

    private int[] starY = new int[0];
    private int[] starColour = new int[0];

    /** Set during render to the node under the cursor, for the tooltip. */
    private Skill hovered;

    public SkillTreeScreen() {
        super(Component.translatable("screen.galrilix_skilltree.title"));
    }

    @Override
    protected void init() {
        this.respecButton =
                addRenderableWidget(
                        Button.builder(
                                        Component.translatable(
                                                "screen.galrilix_skilltree.respec",
                                                SkillTreeMod.RESPEC_LEVEL_COST),
                                        button -> ClientPlayNetworking.send(new SkillPayloads.Respec()))
                                .bounds(6, 5, 104, 20)
                                .build());
        this.respecButton.setTooltip(
                Tooltip.create(
                        Component.translatable(
                                "screen.galrilix_skilltree.respec_tooltip",
                                SkillTreeMod.RESPEC_LEVEL_COST)));

        addRenderableWidget(
                Button.builder(
                                Component.translatable("screen.galrilix_skilltree.close"),
                                button -> onClose())
                        .bounds(this.width - 62, 5, 56, 20)
                        .build());

        buildStarfield();

        // Every open starts fitted and centred.
        this.zoom = fitZoom();
        this.panX = 0;
        this.panY = 0;
        this.panelScroll = 0;
    }

    /**
     * Scatter the faraway stars. Density scales with the viewport area so a small panel does not
     * read as an empty void; the fixed seed keeps the field the same every time it is built.
     */
    private void buildStarfield() {
        // At least 60 stars. For example, 854 × 480 gives 409,920 / 2600 = 157 stars.
        int count = Math.max(60, (this.width * this.height) / 2600);
        // A fixed seed gives the same sequence for a given size, so resizing rebuilds a stable
        // field rather than reshuffling it.
        Random random = new Random(388624L);
        this.starX = new int[count];
        this.starY = new int[count];
        this.starColour = new int[count];
        for (int i = 0; i < count; i++) {
            // max(1, ...) keeps nextInt's bound positive before the screen has a size.
            this.starX[i] = random.nextInt(Math.max(1, this.width));
            this.starY[i] = random.nextInt(Math.max(1, this.height));

            // Brightness is 40..189 and alpha is 90..229. Adding 30 to blue tints the stars cool,
            // and min(255) keeps blue inside its byte.
            int brightness = 40 + random.nextInt(150);
            int alpha = 90 + random.nextInt(140);
            this.starColour[i] =
                    (alpha << 24)
                            | (brightness << 16)
                            | (brightness << 8)
                            | Math.min(255, brightness + 30);
        }
    }

    /**
     * The zoom at which the whole tree fills the tree area, capped so a wide window does not blow
     * it up into chunky nodes.
     */
    private float fitZoom() {
        // 16px of horizontal margin and 8px of vertical margin are kept around the fitted tree.
        float byWidth = (treeRight() - 16F) / CONTENT_W;
        float byHeight = (viewBottom() - viewTop() - 8F) / CONTENT_H;
        // The fitted zoom is capped at 1.4 rather than MAX_ZOOM. The wheel can still zoom further
        // in, up to MAX_ZOOM.
        return Math.clamp(Math.min(byWidth, byHeight), MIN_ZOOM, 1.4F);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // it is a map, not a menu - the world keeps its life behind it
    }

    // -- geometry --------------------------------------------------------------------------------

    private SkillData data() {
        LocalPlayer player = this.minecraft == null ? null : this.minecraft.player;
        // With no player, the empty data shows the tree with nothing owned, so rendering never
        // sees null.
        if (player == null) return SkillData.EMPTY;
        SkillData attached = player.getAttached(SkillAttachments.SKILLS);
        return attached == null ? SkillData.EMPTY : attached;
    }

    /** The panel only earns its space once there is room beside the map for it. */
    private int panelWidth() {
        return this.width >= PANEL_MIN_WIDTH ? PANEL_W : 0;
    }

    /** Right edge of the tree area; everything right of it is the stats panel's. */
    private int treeRight() {
        return this.width - panelWidth();
    }

    /** Top of the tree area, below the chrome strip. */
    private int viewTop() {
        return TOP_H;
    }

    /** Bottom of the tree area, above the hint line. */
    private int viewBottom() {
        return this.height - BOTTOM_H;
    }

    /** The tree origin in screen space: the middle of the tree area, plus the pan. */
    private double viewCentreX() {
        return treeRight() / 2.0 + panX;
    }

    private double viewCentreY() {
        return (viewTop() + viewBottom()) / 2.0 + panY;
    }

    private double toTreeX(double screenX) {
        return (screenX - viewCentreX()) / zoom;
    }

    private double toTreeY(double screenY) {
        return (screenY - viewCentreY()) / zoom;
    }

    /** Tree-space position of a node, straight from {@link SkillLayout}. */
    private static int nodeCx(Skill skill) {
        return SkillLayout.nodeOf(skill).x();
    }

    private static int nodeCy(Skill skill) {
        return SkillLayout.nodeOf(skill).y();
    }

    /** Tree-space radius of a node. */
    private static int nodeR(Skill skill) {
        return SkillLayout.radiusOf(skill);
    }

    // -- visibility ------------------------------------------------------------------------------

    private String activeClass() {
        LocalPlayer player = this.minecraft == null ? null : this.minecraft.player;
        // With no player the class is empty, so class skills are hidden.
        return player == null ? "" : ClassAttachments.get(player).classId();
    }

    /** The nodes shown right now: all general nodes plus your class's set, never another's. */
    private List<Skill> visible() {
        // The visible list is rebuilt only when the active class id changes. Skills.all() is
        // assumed not to change while the screen is open.
        String active = activeClass();
        if (this.visibleCache != null && active.equals(this.visibleCacheClass))
            return this.visibleCache;
        List<Skill> shown = new ArrayList<>();
        for (Skill skill : Skills.all()) {
            // Class skills belonging to any other class are dropped entirely. They get neither a
            // node nor a connector, and are not counted in the stats panel.
            if (skill.isClassSkill() && !skill.classId().equals(active)) continue;
            shown.add(skill);
        }
        this.visibleCacheClass = active;
        // The cache is an unmodifiable copy, so callers cannot alter the list that later frames
        // reuse.
        this.visibleCache = List.copyOf(shown);
        return this.visibleCache;
    }

    private List<Skill> visibleCache;
    private String visibleCacheClass;

    /** Accent for a node: a class skill carries its own class's colour, the rest their branch. */
    private int accentOf(Skill skill) {
        if (skill.isClassSkill()) {
            // Falls back to the branch colour if the class id is unknown.
            PlayerClass playerClass = PlayerClasses.byId(skill.classId());
            if (playerClass != null) return playerClass.accent();
        }
        return skill.branch().accent();
    }

    /** Full-brightness icon tile for a spent node; matches {@link #accentOf}'s ownership rule. */
    private int fillOf(Skill skill) {
        if (skill.isClassSkill()) {
            PlayerClass playerClass = PlayerClasses.byId(skill.classId());
            if (playerClass != null) return playerClass.fill();
        }
        return skill.branch().fill();
    }

    // -- rendering -------------------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Deliberately empty: extractRenderState paints the whole screen with the starfield.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, this.width, this.height, SPACE);
        drawStarfield(graphics);

        // hovered is cleared before drawNodes runs, so it reflects only the current frame. A node
        // left behind by the last frame never keeps its tooltip.
        this.hovered = null;
        // The button state is refreshed every frame, because points, spent totals and the
        // experience level can all change while the screen is open.
        updateRespecButton();

        // The graph: clipped to its area, and transformed into the same tree space that the
        // hit-tests use, so what you see is what you click.
        graphics.enableScissor(0, viewTop(), treeRight(), viewBottom());

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        // Translate comes before scale, so tree coordinates are scaled about the tree origin and
        // then placed at the view centre. Swapping the two would scale the pan as well.
        pose.translate((float) viewCentreX(), (float) viewCentreY());
        pose.scale(zoom);

        // Connectors first, then the core, then nodes on top — so a line always passes behind
        // the node it leads to.
        drawConnectors(graphics);
        drawCore(graphics);
        drawNodes(graphics, mouseX, mouseY);

        pose.popMatrix();
        graphics.disableScissor();

        // Chrome over the graph.
        drawPanel(graphics);
        drawChrome(graphics);

        // The base screen draws the widgets after the chrome strip. This keeps the buttons on top
        // of the band they sit in.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // The skill tooltip goes last, over everything else.
        if (this.hovered != null) {
            // The tooltip is built fresh each frame from current data, so it tracks spends while
            // hovering.
            drawTooltip(graphics, tooltip(this.hovered, data()), mouseX, mouseY);
        }
    }

    /**
     * Tooltip scale: 1.0 at GUI scale 2, shrinking at 3+ so the card keeps the same on-screen
     * size. Never grows above 1.
     */
    private float tooltipScale() {
        // A missing minecraft instance is treated as the target scale, giving scale 1. max(1, ...)
        // guards the division.
        int guiScale =
                this.minecraft == null
                        ? TOOLTIP_TARGET_GUI_SCALE
                        : Math.max(1, this.minecraft.getWindow().getGuiScale());
        // For example, GUI scale 3 gives 2/3 ≈ 0.67 and scale 4 gives 0.5. Scales 1 and 2 both
        // give 1.0.
        return Math.min(1.0F, TOOLTIP_TARGET_GUI_SCALE / (float) guiScale);
    }

    /**
     * Draw the skill tooltip as a flat text card with its own {@link #box}, scaled by {@link
     * #tooltipScale()} and clamped on-screen. Empty lines become small gaps.
     */
    private void drawTooltip(
            GuiGraphicsExtractor graphics, List<Component> lines, int mouseX, int mouseY) {
        // An empty list draws nothing, not even an empty card.
        if (lines.isEmpty()) return;

        float scale = tooltipScale();
        int lineH = this.font.lineHeight + 1;
        int textW = 0;
        int textH = 0;
        for (Component line : lines) {
            // Blank lines are measured as 4px, against lineH for text. The drawing loop below must
            // use the same rule, or the text overruns the card.
            if (line.getString().isEmpty()) {
                textH += 4;
                continue;
            }
            textH += lineH;
            textW = Math.max(textW, this.font.width(line));
        }
        int boxW = textW + 10;
        int boxH = textH + 9;
        // Placement is clamped using the scaled size, because that is what ends up on screen.
        int shownW = Math.round(boxW * scale);
        int shownH = Math.round(boxH * scale);

        int x = mouseX + 9;
        int y = mouseY - 8;
        // The card flips to the left of the cursor when it would pass the right margin.
        if (x + shownW > this.width - 4) x = mouseX - 9 - shownW;
        // The max(4, ...) keeps the clamp range valid when the card is wider or taller than the
        // screen. In that case it pins to the top-left margin.
        x = Math.clamp(x, 4, Math.max(4, this.width - shownW - 4));
        y = Math.clamp(y, 4, Math.max(4, this.height - shownH - 4));

        // A later stratum, so the card draws over everything rendered before it.
        graphics.nextStratum();

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale);
        // Flat card; content lines stack directly.
        box(graphics, 0, 0, boxW, boxH, TIP_EDGE, TIP_BG);

        int lineY = 5;
        for (Component line : lines) {
            if (line.getString().isEmpty()) {
                lineY += 4;
                continue;
            }
            graphics.text(this.font, line, 5, lineY, TEXT);
            lineY += lineH;
        }
        pose.popMatrix();
    }

    private void drawStarfield(GuiGraphicsExtractor graphics) {
        for (int i = 0; i < this.starX.length; i++) {
            graphics.fill(
                    this.starX[i],
                    this.starY[i],
                    this.starX[i] + 1,
                    this.starY[i] + 1,
                    this.starColour[i]);
        }
    }

    private void drawChrome(GuiGraphicsExtractor graphics) {
        // Top strip: the buttons and the points badge.
        graphics.fill(0, 0, this.width, TOP_H, BAND);
        graphics.fill(0, TOP_H, this.width, TOP_H + 1, EDGE);

        Component points =
                Component.translatable("screen.galrilix_skilltree.points_left", data().points());
        int badgeW = this.font.width(points) + 12;
        // The badge starts at x = 116, just past the respec button, which ends at 6 + 104 = 110.
        box(graphics, 116, 5, badgeW, 20, BADGE_EDGE, 0xB0170A0A);
        graphics.text(this.font, points, 122, 11, BADGE_TEXT);

        // Bottom: the hint line — how to do anything with this.
        int footerTop = this.height - BOTTOM_H;
        graphics.fill(0, footerTop, this.width, this.height, BAND);
        graphics.fill(0, footerTop, this.width, footerTop + 1, EDGE);
        graphics.text(
                this.font,
                Component.translatable("screen.galrilix_skilltree.hint"),
                6,
                footerTop + 4,
                TEXT_DIM);
    }

    /** Enabled only when there is something spent AND the level to pay it with. */
    private void updateRespecButton() {
        if (this.respecButton == null) return;
        LocalPlayer player = this.minecraft == null ? null : this.minecraft.player;
        boolean hasSpent = data().totalSpent() > 0;
        boolean canPay =
                player != null && player.experienceLevel >= SkillTreeMod.RESPEC_LEVEL_COST;
        this.respecButton.active = hasSpent && canPay;
    }

    // -- the keep --------------------------------------------------------------------------------

    private void drawCore(GuiGraphicsExtractor graphics) {
        // A faint glow and a dark plinth under the core icon.
        disc(graphics, 0, 0, 22, 0x30FFD27A);
        disc(graphics, 0, 0, ROOT_R, 0xFF221A0E);

        graphics.item(new ItemStack(Items.EXPERIENCE_BOTTLE), -8, -8);

        annulus(graphics, 0, 0, ROOT_R, 16, CORE);
        starburst(graphics, 0, 0, ROOT_R, 7, CORE);
    }

    // -- connectors ------------------------------------------------------------------------------

    /**
     * Every visible connector, each drawn as one straight flat segment, from the core or from the
     * parent node to the target. Colour: the accent when you own the target, the dimmed accent
     * when you own the parent, dead grey otherwise.
     */
    private void drawConnectors(GuiGraphicsExtractor graphics) {
        SkillData data = data();
        for (SkillLayout.Edge edge : SkillLayout.edgesFor(visible())) {
            Skill to = edge.to();
            int cx = nodeCx(to);
            int cy = nodeCy(to);
            int accent = accentOf(to);

            int fromX;
            int fromY;
            int colour;
            if (edge.fromCore()) {
                int[] exit = SkillLayout.coreExit(SkillLayout.headingOf(to));
                fromX = exit[0];
                fromY = exit[1];
                // A core connector has no parent that could be owned, so it is only ever lit or
                // dead.
                colour = data.has(to) ? accent : WIRE_DEAD;
            } else {
                Skill parent = edge.from();
                fromX = nodeCx(parent);
                fromY = nodeCy(parent);
                if (data.has(to)) {
                    colour = accent;
                } else if (data.has(parent)) {
                    colour = dim(accent);
                } else {
                    colour = WIRE_DEAD;
                }
            }
            line(graphics, fromX, fromY, cx, cy, colour);
        }
    }

    // -- nodes -----------------------------------------------------------------------------------

    /** Each node: optional glow, filled disc, icon, veil when unspent, ring, then burst or pips. */
    private void drawNodes(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        SkillData data = data();
        for (Skill skill : visible()) {
            int cx = nodeCx(skill);
            int cy = nodeCy(skill);
            int r = nodeR(skill);
            int level = data.levelOf(skill);
            boolean unlocked = SkillLogic.isUnlocked(data, skill, activeClass());
            // maxed is checked first in the edge colour chain below, so a maxed node shows the
            // core gold rather than its accent.
            boolean maxed = level >= skill.maxLevel();
            boolean affordable = SkillLogic.canSpend(data, skill, activeClass());
            boolean isHovered = isOver(skill, mouseX, mouseY);
            if (isHovered) this.hovered = skill;

            int accent = accentOf(skill);
            int edge;
            if (maxed) edge = CORE;
            else if (level > 0) edge = accent;
            else if (affordable) edge = dim(accent);
            else edge = unlocked ? 0xFF4A4655 : 0xFF322F3C;

            if (isHovered || affordable || maxed) {
                // The halo keeps the edge colour's RGB but replaces its alpha: about 31% when
                // hovered, and about 16% otherwise.
                disc(graphics, cx, cy, r + 4, ((isHovered ? 0x50 : 0x28) << 24) | (edge & 0xFFFFFF));
            }

            disc(graphics, cx, cy, r, level > 0 ? fillOf(skill) : 0xFF101018);
            // The item is drawn at -8, -8 from the centre, which centres the 16px icon.
            graphics.item(new ItemStack(skill.icon()), cx - 8, cy - 8);
            if (level == 0) {
                // Veil the unspent node inside its ring — a wash at r-1.
                disc(graphics, cx, cy, r - 1, unlocked ? 0x70090910 : 0xB4070710);
            }
            annulus(graphics, cx, cy, r, r - 2, edge);

            // Capstones show the starburst instead of pips, whatever their level.
            if (skill.isCapstone()) {
                starburst(graphics, cx, cy, r, 6, edge);
                continue;
            }
            if (level > 0) drawPips(graphics, cx, cy, r + 3, level, skill.maxLevel(), maxed ? CORE : accent);
        }
    }

    /** One dot per spent point, stepping clockwise up from twelve — the rank at a glance. */
    private void drawPips(
            GuiGraphicsExtractor graphics, int cx, int cy, int r, int level, int max, int colour) {
        for (int i = 0; i < level; i++) {
            // Pips start at -90°, straight up, and step 360/max degrees clockwise in screen space.
            // A maxed 5-level skill places dots 72° apart.
            double a = Math.toRadians(-90 + (360.0 / max) * i);
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            graphics.fill(x - 1, y - 1, x + 1, y + 1, colour);
        }
    }

    // -- stats panel -----------------------------------------------------------------------------

    /**
     * The stats panel on the right: a title and one line per owned skill, drawn scissored to its
     * own area and scrolled, so a long list does not run off the panel.
     */
    private void drawPanel(GuiGraphicsExtractor graphics) {
        int panelW = panelWidth();
        if (panelW == 0) return; // too narrow to be worth a panel

        int x = this.width - panelW;
        int top = viewTop();
        int bottom = viewBottom();

        // Flat, no gradient.
        graphics.fill(x, top, this.width, bottom, PANEL_BG);
        graphics.fill(x, top, x + 1, bottom, EDGE);

        graphics.text(
                this.font,
                Component.translatable("screen.galrilix_skilltree.stats_title")
                        .withStyle(ChatFormatting.BOLD),
                x + 8,
                top + 6,
                TEXT);
        graphics.fill(x + 8, top + 17, this.width - 8, top + 18, EDGE);

        List<Component> lines = statLines(data());
        int lineH = this.font.lineHeight + 1;
        // This height is stored so mouseScrolled can clamp between frames.
        this.panelContentHeight = lines.size() * lineH;

        int listTop = top + 22;
        int listBottom = bottom - 4;
        // The scroll is re-clamped every frame, because owning more or fewer skills changes the
        // content height.
        clampPanelScroll(listBottom - listTop);

        graphics.enableScissor(x, listTop, this.width, listBottom);
        if (lines.isEmpty()) {
            graphics.text(
                    this.font,
                    Component.translatable("screen.galrilix_skilltree.stats_empty"),
                    x + 8,
                    listTop + 2,
                    TEXT_DIM);
        } else {
            int y = listTop - this.panelScroll;
            for (Component line : lines) {
                // Once a line is past the bottom of the list, nothing after it is visible.
                if (y > listBottom) break;
                // Lines partly above the list top are still drawn, and the scissor trims them.
                if (y + lineH >= listTop) graphics.text(this.font, line, x + 8, y, TEXT);
                y += lineH;
            }
        }
        graphics.disableScissor();
    }

    /**
     * One line per owned skill, in its branch's colour: the skill's current value and name, or
     * just the name for skills without a value.
     */
    private List<Component> statLines(SkillData data) {
        List<Component> lines = new ArrayList<>();
        for (Skill skill : visible()) {
            if (!data.has(skill)) continue;
            Component name = Component.translatable(skill.nameKey());
            Component line =
                    skill.style() == Skill.Style.NONE
                            ? name
                            : Component.translatable(
                                    "screen.galrilix_skilltree.stat_line",
                                    format(skill, SkillLogic.valueOf(data, skill)),
                                    name);
            // The copy is needed because the name itself may be the line, and restyling it in
            // place would mutate a shared component.
            lines.add(line.copy().withStyle(skill.branch().textColour()));
        }
        return lines;
    }

    /** Clamp against the content height last measured. */
    private void clampPanelScroll(int viewHeight) {
        // Scrolling is disabled when the content fits, because the upper bound becomes 0.
        this.panelScroll = Math.clamp(this.panelScroll, 0, Math.max(0, this.panelContentHeight - viewHeight));
    }

    /** Whether the cursor is over the panel rather than the tree — they scroll independently. */
    private boolean overPanel(double mouseX) {
        // The panel's left edge matches treeRight, so every x is either over the tree or over the
        // panel.
        return panelWidth() > 0 && mouseX >= this.width - panelWidth();
    }

    // -- tooltips --------------------------------------------------------------------------------

    private List<Component> tooltip(Skill skill, SkillData data) {
        List<Component> lines = new ArrayList<>();
        int level = data.levelOf(skill);

        lines.add(
                Component.translatable(skill.nameKey())
                        .withStyle(skill.branch().textColour(), ChatFormatting.BOLD));
        lines.add(
                Component.translatable(
                                "screen.galrilix_skilltree.level", level, skill.maxLevel())
                        .withStyle(ChatFormatting.GRAY));

        lines.add(Component.empty());
        lines.add(Component.translatable(skill.descKey()).withStyle(ChatFormatting.GRAY));

        if (skill.style() != Skill.Style.NONE) {
            lines.add(Component.empty());
            if (level > 0) {
                lines.add(
                        Component.translatable(
                                        "screen.galrilix_skilltree.current",
                                        format(skill, SkillLogic.valueOf(data, skill)))
                                .withStyle(ChatFormatting.GREEN));
            }
            if (level < skill.maxLevel()) {
                // The preview counts the extra level Jack of All Trades grants other skills.
                int nextEffective =
                        level
                                + 1
                                + (skill != Skills.JACK_OF_ALL_TRADES && data.has(Skills.JACK_OF_ALL_TRADES)
                                        ? 1
                                        : 0);
                lines.add(
                        Component.translatable(
                                        "screen.galrilix_skilltree.next",
                                        format(skill, skill.perLevel() * nextEffective))
                                .withStyle(ChatFormatting.YELLOW));
            }
        }

        appendCost(lines, skill);
        appendRequirements(lines, skill, data);
        return lines;
    }

    /**
     * The point-spend cost, shown only when it is not the usual 1, so you see the price before
     * you commit the point.
     */
    private void appendCost(List<Component> lines, Skill skill) {
        String active = activeClass();
        int cost = SkillLogic.costOf(skill, active);
        // Nothing is shown for the base cost or less.
        if (cost <= SkillLogic.COST_PER_LEVEL) return;

        PlayerClass playerClass = PlayerClasses.byId(active);
        lines.add(Component.empty());
        lines.add(
                playerClass == null
                        ? Component.translatable("screen.galrilix_skilltree.cost", cost)
                        : Component.translatable(
                                        "screen.galrilix_skilltree.cost_penalty", cost, playerClass.displayName())
                                .withStyle(ChatFormatting.GOLD));
    }

    private void appendRequirements(List<Component> lines, Skill skill, SkillData data) {
        String active = activeClass();
        boolean unlocked = SkillLogic.isUnlocked(data, skill, active);
        boolean maxed = data.levelOf(skill) >= skill.maxLevel();

        if (!unlocked) {
            lines.add(Component.empty());
            // For a foreign class skill, only the class requirement is listed.
            if (skill.isClassSkill() && !skill.classId().equals(active)) {
                lines.add(
                        Component.translatable(
                                        "screen.galrilix_skilltree.requires_class",
                                        Component.translatable("class.galrilix." + skill.classId() + ".name"))
                                .withStyle(ChatFormatting.RED));
                return; // the rest does not matter until you change class
            }

            appendPrerequisite(lines, skill, data);
            if (skill.isCapstone()) {
                // The threshold is only displayed here. The unlock itself is decided by
                // SkillLogic.isUnlocked.
                int need = Skills.CAPSTONE_GATE;
                int have = SkillLogic.spentOnLongArm(data, skill);
                if (have < need) {
                    lines.add(
                            Component.translatable("screen.galrilix_skilltree.requires_long_arm", need)
                                    .withStyle(ChatFormatting.RED));
                }
            }
        } else {
            lines.add(Component.empty());
            if (maxed) lines.add(Component.translatable("screen.galrilix_skilltree.maxed").withStyle(ChatFormatting.GOLD));
            else if (data.points() < SkillLogic.costOf(skill, active)) lines.add(Component.translatable("screen.galrilix_skilltree.no_points").withStyle(ChatFormatting.RED));
            else lines.add(Component.translatable("screen.galrilix_skilltree.click_to_spend").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Name the missing parent(s). Owning any one prerequisite is enough, so nothing is shown once
     * one is owned; with two candidates, both are listed as alternatives.
     */
    private static void appendPrerequisite(List<Component> lines, Skill skill, SkillData data) {
        List<Component> names = new ArrayList<>();
        // Missing siblings are skipped. If every slot resolves to nothing, no line is added.
        for (SkillSlot slot : skill.slot().prerequisites()) {
            Skill parent = Skills.sibling(skill, slot);
            if (parent == null) continue;
            if (data.has(parent)) return; // already met — no red line
            names.add(Component.translatable(parent.nameKey()));
        }
        if (names.isEmpty()) return;

        Component requirement =
                names.size() == 1
                        ? names.get(0)
                        : Component.translatable(
                                "screen.galrilix_skilltree.requires_either", names.get(0), names.get(1));
        lines.add(
                Component.translatable("screen.galrilix_skilltree.requires_parent", requirement)
                        .withStyle(ChatFormatting.RED));
    }

    private static String format(Skill skill, double value) {
        return switch (skill.style()) {
            // FLAT and PERCENT get an explicit '+' on non-negative values. CHANCE and SECONDS do
            // not.
            case FLAT -> (value >= 0 ? "+" : "") + trim(value);
            case PERCENT -> (value >= 0 ? "+" : "") + trim(value * 100) + "%";
            case CHANCE -> trim(value * 100) + "%";
            case SECONDS -> trim(value) + "s";
            case NONE -> "";
        };
    }

    private static String trim(double value) {
        // Values within 0.001 of a whole number print as an integer, for example 2.9996 prints as
        // 3. Otherwise the value gets two decimals with trailing zeros stripped, so 0.50 becomes
        // 0.5.
        if (Math.abs(value - Math.rint(value)) < 1.0e-3) return Integer.toString((int) Math.rint(value));
        // String.format uses the default locale, so on a comma-decimal locale only the zeros are
        // stripped and the comma stays.
        return String.format("%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    // -- hit testing -----------------------------------------------------------------------------

    private boolean isOver(Skill skill, double mouseX, double mouseY) {
        // Points under the chrome strips, the hint line or the stats panel never hover a node,
        // even if the node is drawn partly there.
        if (mouseY < viewTop() || mouseY >= viewBottom() || mouseX >= treeRight()) return false;

        double dx = toTreeX(mouseX) - nodeCx(skill);
        double dy = toTreeY(mouseY) - nodeCy(skill);
        // The hit area is 2px wider than the drawn disc, in tree units, so small nodes stay easy
        // to hit when zoomed out.
        int r = nodeR(skill) + 2;
        // The squared distance is compared against r squared, which avoids a sqrt per node per
        // frame.
        return dx * dx + dy * dy <= (double) r * r;
    }

    // -- input -----------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so the respec and close buttons are never treated as a pan
        // start or a node click.
        if (super.mouseClicked(event, doubleClick)) return true;
        // Only the left button spends points or pans. Other buttons fall through unhandled.
        if (event.button() != 0) return false;

        // Swallow clicks over the panel so a press there does not start a pan.
        if (overPanel(event.x())) return true;

        SkillData data = data();
        for (Skill skill : visible()) {
            // Hit-testing uses the same transform as rendering, so the first visible node within
            // its radius plus 2px takes the click.
            if (!isOver(skill, event.x(), event.y())) continue;

            // A click on a node that cannot be spent is still consumed below. This is so it does
            // not start a drag.
            if (SkillLogic.canSpend(data, skill, activeClass())) {
                // Only a request is sent here: the points and level shown come from the attached
                // SkillData, so the screen changes only once that attachment does.
                ClientPlayNetworking.send(new SkillPayloads.SpendPoint(skill.id()));
                if (this.minecraft != null) {
                    this.minecraft
                            .getSoundManager()
                            .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                }
            }
            return true;
        }

        // Empty space: drag the map around.
        this.dragging = true;
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing any other button leaves a pan in progress.
        if (event.button() == 0) this.dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (this.dragging) {
            this.panX += deltaX;
            this.panY += deltaY;
            clampPan();
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0) return false;

        if (overPanel(mouseX)) {
            // One notch of the wheel moves the panel 12px. Positive scrollY is a wheel-up, which
            // lowers the offset and shows earlier lines.
            this.panelScroll -= (int) (scrollY * 12);
            // The 26 here matches drawPanel's list area: it starts at top + 22 and ends at bottom
            // - 4. If either inset changes, this clamp and the drawn list disagree until the next
            // frame re-clamps.
            clampPanelScroll(viewBottom() - viewTop() - 26);
            return true;
        }

        // Zoom toward the cursor point, not the centre, so the tree grows where you are looking.
        double anchorX = toTreeX(mouseX);
        double anchorY = toTreeY(mouseY);
        // Each notch scales zoom by 1.12 or its reciprocal, so in then out returns to the same
        // value unless a clamp intervened. For example, 1.0 becomes 1.12 and then 1.0 again.
        this.zoom = Math.clamp(this.zoom * (scrollY > 0 ? 1.12F : 1 / 1.12F), MIN_ZOOM, MAX_ZOOM);
        // Keep the anchored tree point under the cursor after the zoom.
        this.panX = mouseX - treeRight() / 2.0 - anchorX * this.zoom;
        this.panY = mouseY - (viewTop() + viewBottom()) / 2.0 - anchorY * this.zoom;
        // The clamp can pull the pan back, so at the edges the anchored point may drift from under
        // the cursor.
        clampPan();
        return true;
    }

    /** Keeps the map from being panned out of view. */
    private void clampPan() {
        // Slack is the tree's overflow past the view on each side, plus a quarter of its scaled
        // size as free margin. For example, CONTENT_W 400 at zoom 1 in a 300px area allows ±(50 +
        // 100) = ±150.
        double slackX = Math.max(0, (CONTENT_W * zoom - treeRight()) / 2.0) + CONTENT_W * zoom * 0.25;
        double slackY =
                Math.max(0, (CONTENT_H * zoom - (viewBottom() - viewTop())) / 2.0)
                        + CONTENT_H * zoom * 0.25;
        this.panX = Math.clamp(this.panX, -slackX, slackX);
        this.panY = Math.clamp(this.panY, -slackY, slackY);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        buildStarfield();
        // A resize re-fits and recentres the view, discarding the player's pan and zoom. The panel
        // scroll is kept, and the next frame clamps it.
        zoom = fitZoom();
        panX = 0;
        panY = 0;
    }

    // -- render primitives -----------------------------------------------------------------------

    /** A solid disc from precomputed scanlines. One {@code fill} per row, no per-pixel maths. */
    private static void disc(GuiGraphicsExtractor graphics, int cx, int cy, int r, int colour) {
        if (r <= 0 || r > MAX_R) return; // outside the scanline table: draw nothing
        int[] spans = SPANS[r];
        for (int dy = -r; dy <= r; dy++) {
            int half = spans[dy + r];
            if (half > 0) graphics.fill(cx - half, cy + dy, cx + half, cy + dy + 1, colour);
        }
    }

    /** A ring: {@code outer} minus {@code inner} radius. Flat and hard-edged. */
    private static void annulus(
            GuiGraphicsExtractor graphics, int cx, int cy, int outer, int inner, int colour) {
        // Only the outer radius is range-checked. The inner radius is indexed straight into SPANS,
        // so callers must keep 0 <= inner <= MAX_R. The shown callers pass outer - 2 or 16, which
        // satisfies this.
        if (outer <= 0 || outer > MAX_R) return;
        int[] outerSpans = SPANS[outer];
        int[] innerSpans = inner > 0 ? SPANS[inner] : null;
        for (int dy = -outer; dy <= outer; dy++) {
            int ho = outerSpans[dy + outer];
            if (ho <= 0) continue;
            // Rows beyond the inner radius have no inner half-width, so they fall through to a
            // solid outer row. Indexing innerSpans there would run off the end of the array.
            int hi = innerSpans != null && Math.abs(dy) <= inner ? innerSpans[dy + inner] : 0;
            if (hi <= 0) {
                graphics.fill(cx - ho, cy + dy, cx + ho, cy + dy + 1, colour);
            } else {
                graphics.fill(cx - ho, cy + dy, cx - hi, cy + dy + 1, colour);
                graphics.fill(cx + hi, cy + dy, cx + ho, cy + dy + 1, colour);
            }
        }
    }

    /** Eight short spokes around a ring — the ornament for the core and capstones. */
    private static void starburst(
            GuiGraphicsExtractor graphics, int cx, int cy, int r, int length, int colour) {
        for (int k = 0; k < 8; k++) {
            double a = k * (Math.PI / 4);
            int x1 = cx + (int) Math.round(Math.cos(a) * (r + 1));
            int y1 = cy + (int) Math.round(Math.sin(a) * (r + 1));
            int x2 = cx + (int) Math.round(Math.cos(a) * (r + length));
            int y2 = cy + (int) Math.round(Math.sin(a) * (r + length));
            line(graphics, x1, y1, x2, y2, colour);
        }
    }

    /**
     * A 1px straight line, walked run-by-run along its major axis: runs of equal minor coordinate
     * are coalesced so a shallow diagonal costs a few fills rather than one per pixel.
     */
    private static void line(
            GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int colour) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (x1 > x2) {
                int t = x1;
                x1 = x2;
                x2 = t;
                t = y1;
                y1 = y2;
                y2 = t;
            }
            int span = x2 - x1;
            // A span of zero here means dx == dy == 0, a single point, because |dx| >= |dy|.
            // Without this guard the interpolation below would divide by zero.
            if (span == 0) {
                graphics.fill(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, colour);
                return;
            }
            int runStart = x1;
            int runY = y1;
            for (int x = x1; x <= x2; x++) {
                // The minor coordinate is interpolated from the fixed start point, not accumulated
                // step by step, so rounding error never builds up along a long connector. The
                // float cast keeps the product from being truncated by integer division.
                int y = y1 + Math.round((float) (y2 - y1) * (x - x1) / span);
                if (y != runY) {
                    // Closes the run at the column where the minor coordinate changes. Each fill
                    // is half-open on the right, so adjacent runs never overlap or leave gaps.
                    graphics.fill(runStart, runY, x, runY + 1, colour);
                    runStart = x;
                    runY = y;
                }
            }
            // The last run is closed with x2 + 1 because the end pixel itself is inclusive.
            graphics.fill(runStart, runY, x2 + 1, runY + 1, colour);
        } else {
            if (y1 > y2) {
                int t = x1;
                x1 = x2;
                x2 = t;
                t = y1;
                y1 = y2;
                y2 = t;
            }
            // This branch is only taken when |dy| > |dx|, so span is at least 1. The division
            // below can never see zero.
            int span = y2 - y1;
            int runStart = y1;
            int runX = x1;
            for (int y = y1; y <= y2; y++) {
                int x = x1 + Math.round((float) (x2 - x1) * (y - y1) / span);
                if (x != runX) {
                    graphics.fill(runX, runStart, runX + 1, y, colour);
                    runStart = y;
                    runX = x;
                }
            }
            graphics.fill(runX, runStart, runX + 1, y2 + 1, colour);
        }
    }

    /** An accent colour darkened to 45%, alpha kept, for lines you could walk but have not. */
    private static int dim(int argb) {
        // Each channel is scaled to 45% with integer division. For example, 0xFFCB4B4B becomes
        // 0xFF5B2121.
        int r = ((argb >> 16) & 0xFF) * 45 / 100;
        int g = ((argb >> 8) & 0xFF) * 45 / 100;
        int b = (argb & 0xFF) * 45 / 100;
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** A single-pixel outlined box — the chrome's only border vocabulary. */
    private static void box(
            GuiGraphicsExtractor graphics, int x, int y, int w, int h, int edge, int fill) {
        // The fill is drawn first so the 1px edges sit on top of it.
        graphics.fill(x, y, x + w, y + h, fill);
        graphics.fill(x, y, x + w, y + 1, edge);
        graphics.fill(x, y + h - 1, x + w, y + h, edge);
        graphics.fill(x, y, x + 1, y + h, edge);
        graphics.fill(x + w - 1, y, x + w, y + h, edge);
    }
}
