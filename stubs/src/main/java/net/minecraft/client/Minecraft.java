// Stand-in for the game's client: the player's view, the open screen, and the keyboard and mouse.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** What stands behind a screen in a frame: the world is not drawn here. */
    private static final int WORLD_BACKGROUND = 0xFF3B5068;

    /** Set by the host while the player is in a world. */
    public LocalPlayer player;
    public ClientLevel level;
    /** The open screen, or null. */
    public Screen screen;
    public final Font font = new Font();
    /** Host: the mouse position in GUI coordinates; it starts off-screen. */
    public double mouseX = -1;
    public double mouseY = -1;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Opens a screen, initialised at the window's GUI size; null closes the open one. */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Host: a key press by its GLFW code. Escape closes an open screen, F2 takes a screenshot, and
     * every key clicks the key mappings bound to it.
     */
    public void pressKey(int glfwKey) {
        if (glfwKey == GLFW.GLFW_KEY_ESCAPE && screen != null) {
            // Escape closes any open screen here, unlike the game, which lets the screen stay open
            // when shouldCloseOnEsc is false.
            screen.onClose();
        } else if (glfwKey == GLFW.GLFW_KEY_F2) {
            Screenshot.grab(this, false);
        }
        KeyMapping.click(glfwKey);
    }

    /** Host: moves the mouse to a GUI point and, with a screen open, left-clicks it there. */
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        Screen target = screen;
        if (target == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        target.mouseClicked(event, false);
        target.mouseReleased(event);
    }

    /** Host: draws one frame: a plain background, then the open screen at the mouse position. */
    public BufferedImage renderFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window);
        graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), WORLD_BACKGROUND);
        Screen shown = screen;
        if (shown != null) {
            int x = (int) Math.floor(mouseX);
            int y = (int) Math.floor(mouseY);
            shown.extractBackground(graphics, x, y, 0F);
            shown.extractRenderState(graphics, x, y, 0F);
        }
        return graphics.image();
    }
}
