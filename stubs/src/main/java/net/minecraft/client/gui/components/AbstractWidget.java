// Stand-in for the game's widget: a box on a screen that draws itself and can take clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    /** An inactive widget is drawn greyed and gets no clicks. */
    public boolean active = true;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public abstract void extractRenderState(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);

    /** A click the screen gives this widget; true if the widget took it. */
    public abstract boolean mouseClicked(MouseButtonEvent event, boolean doubleClick);

    /**
     * This ignores active; the game's widget reports an inactive one as never under the mouse.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }
}
