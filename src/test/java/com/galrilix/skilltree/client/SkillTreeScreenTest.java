/*
 * Drives the skill tree screen through a simulated client: each test starts a game in a temporary
 * folder, opens the screen with the K key, renders frames and checks pixel colours at places
 * computed the way the screen lays out its nodes. The helpers zoom and at repeat the screen's fit.
 * A right panel of 134 GUI pixels is taken off whenever the screen is at least 400 wide, and nodes
 * are placed around a centre 7 pixels below the middle. Frames are twice the GUI size, so every
 * GUI coordinate is doubled before a pixel is read. Data reaches the client only on ticks, so each
 * change is followed by ticks before a frame is checked.
 */
package com.galrilix.skilltree.client;

import static com.galrilix.skilltree.skill.Skills.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillLayout;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The tree screen as K opens it: drawn frames, the mouse and the wheel. */
class SkillTreeScreenTest {
    @TempDir Path dir;
    ServerPlayer p;
    Minecraft mc = Minecraft.getInstance();

    /**
     * The mouse starts off-screen, so no node is hovered when the first frames are drawn.
     */
    @BeforeEach void join() { Main.runDir = dir; p = Main.start(); mc.mouseX = mc.mouseY = -1; }
    @AfterEach void leave() { Main.stop(); }

    void ticks(int n) { for (int i = 0; i < n; i++) Main.tick(); }
    /**
     * Two ticks let the new attachment reach the client before the screen reads it.
     */
    void set(SkillData d) { SkillAttachments.set(p, d); ticks(2); }
    SkillData data() { return SkillAttachments.get(p); }
    Screen open() { Main.handle("press K"); ticks(1); return mc.screen; }
    BufferedImage frame() { return mc.renderFrame(); }
    /**
     * Frames are drawn at double scale, so GUI coordinates are doubled; the mask drops the alpha
     * byte so colours compare as plain RGB.
     */
    static int px(BufferedImage f, double x, double y) { return f.getRGB((int) (x * 2), (int) (y * 2)) & 0xFFFFFF; }
    static MouseButtonEvent at(double x, double y) { return new MouseButtonEvent(x, y, 0); }

    /** Fitted zoom and centre, computed as the screen does. */
    static float zoom(Screen s) {
        // Drawing width left for the tree, for example 427 gives 427 - 134 = 293, while 399 keeps
        // all 399 because the panel is not reserved.
        int w = s.width - (s.width >= 400 ? 134 : 0);
        // The smaller of the width ratio (8 margin each side) and the height ratio (54 taken off)
        // wins, clamped to 0.3 to 1.4.
        return Math.clamp(Math.min((w - 16F) / SkillLayout.contentWidth(), (s.height - 54F) / SkillLayout.contentHeight()), .3F, 1.4F);
    }
    static double[] at(Screen s, Skill k) {
        var n = SkillLayout.nodeOf(k);
        // On a 427 by 240 screen the centre is (146.5, 127), which is why the core box checked in
        // frameShowsTheTree surrounds that point.
        return new double[] {(s.width - (s.width >= 400 ? 134 : 0)) / 2.0 + n.x() * zoom(s), (s.height + 14) / 2.0 + n.y() * zoom(s)};
    }
    /** The icon square at a node's centre, veiled or not; stars are bluer. */
    static boolean node(BufferedImage f, double[] c) {
        int v = px(f, c[0], c[1]), r = v >> 16, b = v & 255;
        // Accepts grey (red equals green) or slightly bluer pixels, with blue no more than 8 above
        // red, and rejects near-black.
        return r > 30 && r == (v >> 8 & 255) && b >= r && b - r < 9;
    }
    /** Pixels of a colour in a GUI box. */
    static int count(BufferedImage f, int rgb, int x0, int y0, int x1, int y1) {
        int n = 0;
        // The box is given in GUI units, so each GUI pixel covers a 2 by 2 block of frame pixels.
        for (int y = y0 * 2; y < y1 * 2; y++) for (int x = x0 * 2; x < x1 * 2; x++) if ((f.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }
    /** Pixels of a colour around the middle of the core's wire to a node. */
    static int wire(BufferedImage f, Screen s, Skill k, int rgb) {
        int[] e = SkillLayout.coreExit(SkillLayout.headingOf(k));
        var n = SkillLayout.nodeOf(k);
        double[] c = at(s, k);
        // Samples the point halfway between the node centre and the core exit on that node's
        // heading.
        int x = (int) (c[0] + (e[0] - n.x()) * zoom(s) / 2), y = (int) (c[1] + (e[1] - n.y()) * zoom(s) / 2);
        return count(f, rgb, x - 2, y - 2, x + 3, y + 3);
    }
    /** Pixels of a colour inside the tooltip card (edged 0x4A3A72), or -1 with no card. */
    static int tip(BufferedImage f, int rgb) {
        int x0 = 999, y0 = 999, x1 = -1, y1 = -1;
        // Scans the whole 854 by 480 frame for the card's edge colour and keeps its bounding box.
        for (int y = 0; y < 480; y++) for (int x = 0; x < 854; x++) if ((f.getRGB(x, y) & 0xFFFFFF) == 0x4A3A72) {
            x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y);
        }
        // The bounding box is halved back into GUI units before counting inside it.
        return x1 < 0 ? -1 : count(f, rgb, x0 / 2, y0 / 2, x1 / 2, y1 / 2);
    }

    @Test void kOpensTheTreeOnlyInTheWorld() {
        // Two presses before one tick open a single screen; closing it and ticking again shows the
        // second press was not kept for later.
        Main.handle("press K"); Main.handle("press K"); ticks(1);
        assertInstanceOf(SkillTreeScreen.class, mc.screen);
        mc.setScreenAndShow(null); ticks(1);
        assertNull(mc.screen, "every press is consumed in one tick");
        // With no local player the press is dropped, not held until the player returns.
        var local = mc.player; mc.player = null;
        Main.handle("press K"); ticks(1); mc.player = local; ticks(1);
        assertNull(mc.screen);
    }

    @Test void frameShowsTheTree() throws Exception {
        set(SkillData.EMPTY.withLevel(BERSERKER, 1).withPoints(3));
        Screen s = open();
        BufferedImage f = frame();
        // The box is 55 by 68 GUI pixels, 3740 in all, or 14960 frame pixels; a count between
        // 14000 and 14960 means mostly backdrop with some stars.
        int space = count(f, 0x06060B, 0, 32, 55, 100);
        assertTrue(space > 14000 && space < 14960, "starfield");
        assertTrue(count(f, 0xFFD27A, 136, 117, 157, 138) > 0, "core");
        // Before any class is chosen, only the base skills are drawn as nodes and every class
        // skill is absent.
        for (Skill k : all()) assertEquals(!k.isClassSkill(), node(f, at(s, k)), k.id());
        // A taken skill's wire is drawn in the lit colour and an untaken one's only in the dead
        // colour.
        assertTrue(wire(f, s, BERSERKER, 0xC9524F) > 0, "lit");
        assertEquals(0, wire(f, s, SHARP_STRIKES, 0xC9524F));
        assertTrue(wire(f, s, SHARP_STRIKES, 0x2E2B38) > 0, "dead");
        String pts = Component.translatable("screen.galrilix_skilltree.points_left", 3).getString();
        assertEquals(0xCB4B4B, px(f, 116, 15));
        // The badge's right end moves 6 GUI pixels per character of the points text, so it grows
        // with the number shown.
        assertEquals(0xCB4B4B, px(f, 116 + 6 * pts.length() + 11.5, 15), "badge fits its text");
        assertTrue(count(f, 0x7E7A8A, 0, 225, 427, 240) > 0, "hint");
        assertEquals(0x2A2734, px(f, 293, 100), "panel");
        assertTrue(count(f, 0xFF5555, 294, 52, 427, 64) > 0, "stat line");
        // At 399 wide the panel is no longer reserved, so its colour is gone from where it was.
        s.resize(399, 240);
        assertNotEquals(0x2A2734, px(frame(), 265, 100));
        Main.handle("/class select warrior"); ticks(2);
        f = frame();
        // After a class is chosen, each of that class's skills gets a node.
        for (Skill k : ofClass("warrior")) assertTrue(node(f, at(s, k)), k.id());
        Main.handle("press F2");
        // F2 writes exactly one file into the run folder's screenshots directory.
        try (var shots = Files.list(dir.resolve("screenshots"))) { assertEquals(1, shots.count()); }
    }

    /**
     * The hover is read when the frame is drawn, so the mouse is moved first.
     */
    BufferedImage hover(double[] c) { mc.mouseX = c[0]; mc.mouseY = c[1]; return frame(); }

    @Test void hoverShowsTheCard() {
        Main.handle("/class select engineer");
        set(SkillData.EMPTY.withPoints(5));
        Screen s = open();
        // Pointing at an empty spot near the bottom-left corner draws no card at all.
        assertEquals(-1, tip(hover(new double[] {10, 215}), 0xFFAA00));
        BufferedImage f = hover(at(s, REINFORCED_ARMOR));
        assertTrue(tip(f, 0xFFAA00) > 0, "engineers pay double in defense");
        assertEquals(0, tip(f, 0xFF5555));
        assertTrue(tip(hover(at(s, TOUGHNESS)), 0xFF5555) > 0, "needs reinforced armor");
        Main.handle("/class select warrior"); ticks(2);
        // A warrior pays the plain price, so the orange line is gone from the same card.
        assertEquals(0, tip(hover(at(s, REINFORCED_ARMOR)), 0xFFAA00));
    }

    @Test void clickSpendsAPoint() {
        set(SkillData.EMPTY.withPoints(2));
        Screen s = open();
        double[] b = at(s, BERSERKER);
        int mark = Main.shown().size();
        // The mouse is moved away right after the click, so hovering does not change the node's
        // colour.
        mc.click(b[0], b[1]); mc.mouseX = -1;
        // Straight after the click, before any tick, the node is still veiled: the client waits
        // for the server's data.
        assertNotEquals(0x8B8B8B, px(frame(), b[0], b[1]));
        ticks(2);
        assertEquals(1, data().levelOf(BERSERKER));
        assertTrue(Main.shown().subList(mark, Main.shown().size()).contains("[sound] minecraft:ui.button.click"));
        assertEquals(0x8B8B8B, px(frame(), b[0], b[1]), "unveiled once synced");
        double[] d = at(s, DUELIST);
        mark = Main.shown().size();
        // Clicking a node returns true and starts no pan, as does clicking inside the panel below.
        assertTrue(s.mouseClicked(at(d[0], d[1]), false));
        assertFalse(s.mouseDragged(at(d[0], d[1]), 5, 5), "taken, no pan");
        assertTrue(s.mouseClicked(at(350, 100), false));
        assertFalse(s.mouseDragged(at(350, 100), 5, 5), "panel, no pan");
        ticks(2);
        // Points are still 1 and nothing new was shown, so neither click spent a point or played a
        // sound.
        assertEquals(1, data().points());
        assertEquals(mark, Main.shown().size());
    }

    @Test void respecAndCloseButtons() {
        set(SkillData.EMPTY.withLevel(BERSERKER, 2).withPaid(2));
        p.giveExperienceLevels(50); ticks(2);
        open(); frame(); // the frame refreshes the button, as every drawn frame does
        // The respec button costs 50 levels, taking 50 down to 0, and returns both paid points.
        mc.click(50, 15); ticks(2);
        assertEquals(2, data().points());
        assertEquals(0, data().totalSpent());
        assertEquals(0, p.experienceLevel);
        mc.click(400, 15);
        assertNull(mc.screen);
    }

    @Test void respecButtonState() {
        // Each case is {levels spent, experience level, expected button colour}; only something
        // spent together with level 50 or more gives the lit colour.
        int[][] cases = {{1, 49, 0x26262A}, {0, 60, 0x26262A}, {1, 50, 0x3A3A44}};
        for (int[] c : cases) {
            set(SkillData.EMPTY.withLevel(EXPLORER, c[0]));
            p.experienceLevel = c[1]; ticks(2);
            open();
            assertEquals(c[2], px(frame(), 8, 7), c[0] + " spent, level " + c[1]);
        }
    }

    /**
     * Reads GUI columns x0 to x1 over frame rows 62 to 447, with a scan stride of 854, the frame's
     * width.
     */
    static int[] pixels(BufferedImage f, int x0, int x1) { return f.getRGB(x0 * 2, 62, (x1 - x0) * 2, 386, null, 0, 854); }

    @Test void panZoomAndScroll() {
        SkillData d = SkillData.EMPTY;
        for (Skill k : all()) if (!k.isClassSkill()) d = d.withLevel(k, 1);
        set(d);
        Screen s = open();
        BufferedImage fit = frame();
        assertTrue(s.mouseClicked(at(10, 215), false));
        // A drag far beyond the tree is still accepted, but the pan it causes is clamped.
        assertTrue(s.mouseDragged(at(10, 215), 1000, 1000));
        double[] e = at(s, ENCHANTER);
        float z = zoom(s);
        // After the drag, Enchanter has moved by a quarter of the content size at the current
        // zoom, which is where the clamp stops.
        assertTrue(node(frame(), new double[] {e[0] + SkillLayout.contentWidth() * z / 4, e[1] + SkillLayout.contentHeight() * z / 4}), "clamped pan");
        s.resize(427, 240);
        // Resizing to the same size refits and recentres, giving the same pixels as the first
        // frame.
        assertArrayEquals(pixels(fit, 0, 427), pixels(frame(), 0, 427), "refit and recentred");
        double[] b = at(s, BERSERKER), u = at(s, UNYIELDING);
        // One notch up zooms 1.12 times around the cursor: Berserker stays put and Unyielding's
        // offset from it grows 1.12 times.
        assertTrue(s.mouseScrolled(b[0], b[1], 0, 1));
        BufferedImage f = frame();
        assertTrue(node(f, b), "anchored under the cursor");
        assertTrue(node(f, new double[] {b[0] + (u[0] - b[0]) * 1.12, b[1] + (u[1] - b[1]) * 1.12}), "zoomed 1.12x");
        // The wheel over the panel (x 380, past column 293) scrolls only the list.
        assertTrue(s.mouseScrolled(380, 150, 0, -2));
        BufferedImage g = frame();
        assertArrayEquals(pixels(f, 0, 293), pixels(g, 0, 293), "tree untouched");
        assertFalse(java.util.Arrays.equals(pixels(f, 294, 427), pixels(g, 294, 427)), "list scrolled");
    }

    @Test void hitTestingAndZoomLimits() {
        set(SkillData.EMPTY.withPoints(10));
        Screen s = open();
        double[] b = at(s, BERSERKER);
        int level = 0;
        // Each row is {notches, direction}: none, then 40 up to reach the top zoom, then 80 down
        // to reach the bottom.
        for (int[] wheel : new int[][] {{0, 0}, {40, 1}, {80, -1}}) {
            for (int i = 0; i < wheel[0]; i++) s.mouseScrolled(b[0], b[1], 0, wheel[1]);
            // The zoom limits are 2.2 and 0.3; the unscrolled first case also uses 0.3, so the
            // fitted zoom is expected to sit at that floor here.
            double reach = (SkillLayout.radiusOf(BERSERKER) + 2) * (wheel[1] > 0 ? 2.2 : .3);
            // A click 0.05 outside the reach changes nothing and one 0.05 inside buys a level,
            // taking Berserker to 1, 2 and then 3.
            mc.click(b[0] + reach + .05, b[1]); ticks(2);
            assertEquals(level, data().levelOf(BERSERKER), "outside, reach " + reach);
            mc.click(b[0] + reach - .05, b[1]); ticks(2);
            assertEquals(++level, data().levelOf(BERSERKER), "inside, reach " + reach);
        }
    }
}
