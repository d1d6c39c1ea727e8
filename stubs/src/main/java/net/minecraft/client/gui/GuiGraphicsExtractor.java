// Stand-in for the game's GUI renderer: paints fills, text and item placeholders into an ARGB image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Everything is given in GUI coordinates: the pose starts with the window's GUI scale, so it maps
 * them to pixels. Each call paints at once, on top of what is already there.
 */
public class GuiGraphicsExtractor {
    /** Text: an 8-unit plain font, spread so each character takes the 6 units {@link Font} counts. */
    private static final java.awt.Font TEXT_PLAIN = textFont(java.awt.Font.PLAIN);
    private static final java.awt.Font TEXT_BOLD = textFont(java.awt.Font.BOLD);
    /** Baseline below the text's top, in GUI units. */
    private static final float BASELINE = 7F;

    private final BufferedImage image;
    private final int guiScale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Scissor rectangles in pixels, each already cut down to the one below it. */
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(Window window) {
        this.image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        this.guiScale = window.getGuiScale();
        this.pose.scale(guiScale);
    }

    private static java.awt.Font textFont(int style) {
        java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, style, 1).deriveFont(8F);
        FontRenderContext context = new FontRenderContext(null, true, true);
        double advance = font.getStringBounds("M", context).getWidth();
        // Tracking is in ems: the extra space that brings one character's advance up to 6 units.
        return font.deriveFont(Map.of(TextAttribute.TRACKING, (float) ((6 - advance) / 8)));
    }

    /** Host: the painted image. */
    public BufferedImage image() {
        return image;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** A rectangle blended over what is there, through the pose and the scissor. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int left = Math.round(Math.min(a.x, b.x));
        int right = Math.round(Math.max(a.x, b.x));
        int top = Math.round(Math.min(a.y, b.y));
        int bottom = Math.round(Math.max(a.y, b.y));
        if (right <= left || bottom <= top) return;

        Graphics2D g = graphics();
        g.setColor(new Color(argb, true));
        g.fillRect(left, top, right - left, bottom - top);
        g.dispose();
    }

    /** Limits painting to a GUI-space rectangle, within any scissor already set. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        // Only the GUI scale applies here, not the rest of the pose; the game transforms the box
        // through the pose.
        Rectangle box = new Rectangle(
                Math.min(x1, x2) * guiScale,
                Math.min(y1, y2) * guiScale,
                Math.abs(x2 - x1) * guiScale,
                Math.abs(y2 - y1) * guiScale);
        if (!scissors.isEmpty()) box = box.intersection(scissors.peek());
        if (box.isEmpty()) box = new Rectangle(0, 0, 0, 0);
        scissors.push(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("No scissor to disable");
        scissors.pop();
    }

    /** One line of text with its top-left at (x, y), in the component's own colour if it has one. */
    public void text(Font font, Component text, int x, int y, int colour) {
        String string = text.getString();
        if (string.isEmpty()) return;
        Integer own = text.colour();
        int argb = own == null ? colour : (colour & 0xFF000000) | (own & 0xFFFFFF);

        Graphics2D g = graphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        g.setFont(text.isBold() ? TEXT_BOLD : TEXT_PLAIN);
        g.setColor(new Color(argb, true));
        g.drawString(string, (float) x, y + BASELINE);
        g.dispose();
    }

    /** The game's item art is not here: a blank 16x16 grey square with a darker edge stands in. */
    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF3C3C3C);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }

    /** Later calls already paint over earlier ones, so there is nothing to do. */
    public void nextStratum() {
    }

    /** A Graphics2D on the image, blending source-over, clipped to the current scissor. */
    private Graphics2D graphics() {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        if (!scissors.isEmpty()) g.setClip(scissors.peek());
        return g;
    }
}
