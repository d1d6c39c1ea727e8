// Stand-in for the game's screen: a titled GUI page holding widgets, opened over the world.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Host: sizes the screen, drops its widgets and lets it build them again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void onClose() {
        if (minecraft != null) minecraft.setScreenAndShow(null);
    }

    public void resize(int width, int height) {
        init(minecraft, width, height);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** A translucent dark wash over whatever is behind the screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xA0101014);
    }

    /** Draws the widgets, then the tooltip of the widget under the mouse. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) {
            widget.extractRenderState(graphics, mouseX, mouseY, delta);
        }
        for (AbstractWidget widget : widgets) {
            Tooltip tooltip = widget.getTooltip();
            if (tooltip != null && widget.isMouseOver(mouseX, mouseY)) {
                drawTooltip(graphics, tooltip.message(), mouseX, mouseY);
                break;
            }
        }
    }

    private void drawTooltip(GuiGraphicsExtractor graphics, Component text, int mouseX, int mouseY) {
        int w = font.width(text) + 8;
        int h = font.lineHeight + 7;
        int x = Math.max(0, Math.min(mouseX + 12, width - w));
        int y = Math.max(0, Math.min(mouseY - 12, height - h));
        graphics.fill(x, y, x + w, y + h, 0xFF50407A);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xF0100818);
        graphics.text(font, text, x + 4, y + 4, 0xFFFFFFFF);
    }

    /** Gives a click to the first active widget under it; true if that widget took it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the first active widget under the click gets it, and its answer is final. The game
        // offers the click to each child in turn until one takes it, and then also gives that
        // child focus.
        for (AbstractWidget widget : widgets) {
            if (widget.active && widget.isMouseOver(event.x(), event.y())) {
                return widget.mouseClicked(event, doubleClick);
            }
        }
        return false;
    }

    /**
     * Release, drag and scroll always return false here without reaching any widget, unlike the
     * game, which passes them on to its widgets.
     */
    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }
}
