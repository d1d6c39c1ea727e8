// Stand-in for the game's button: a flat box with its message centred; a left click presses it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Pressing a button here plays no click sound, unlike the game, which plays one before it runs the
 * press action.
 */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        boolean lit = active && isMouseOver(mouseX, mouseY);
        int fill = active ? 0xFF3A3A44 : 0xFF26262A;
        int edge = !active ? 0xFF4A4A50 : lit ? 0xFFFFFFFF : 0xFF9A9AA4;
        graphics.fill(x, y, x + width, y + height, edge);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);

        Font font = Minecraft.getInstance().font;
        int textX = x + (width - font.width(message)) / 2;
        int textY = y + (height - 8) / 2;
        graphics.text(font, message, textX, textY, active ? 0xFFFFFFFF : 0xFF8A8A8A);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0) return false;
        onPress.onPress(this);
        return true;
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width;
        private int height;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Calling build() without bounds() gives a button at (0, 0) sized 0 by 0 here, unlike the
         * game's builder, which defaults to 150 by 20.
         */
        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
