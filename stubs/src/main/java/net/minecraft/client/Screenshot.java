// Stand-in for the game's screenshot: draws the current frame and saves it as a PNG.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;

public final class Screenshot {
    private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    private Screenshot() {}

    /**
     * Saves the frame to {@code screenshots/} in the run directory, named by the date and time.
     * {@code silent} leaves out the "Saved screenshot" line.
     */
    public static void grab(Minecraft client, boolean silent) {
        // Failures go only to standard error here; the game reports them through its message
        // callback.
        BufferedImage frame = client.renderFrame();
        try {
            Path folder = Main.runDir.resolve("screenshots");
            Files.createDirectories(folder);
            String base = LocalDateTime.now().format(NAME);
            Path file = folder.resolve(base + ".png");
            for (int i = 1; Files.exists(file); i++) {
                file = folder.resolve(base + "_" + i + ".png");
            }
            ImageIO.write(frame, "png", file.toFile());
            if (!silent) Main.show("Saved screenshot as " + file);
        } catch (IOException e) {
            System.err.println("Couldn't save screenshot: " + e);
        }
    }
}
