// Stand-in for the game's main class: the start. Loads the addons, starts the integrated server, joins one player and ticks 20 times a second; the console stands in for the keyboard, mouse and chat box.
package net.minecraft.client.main;

import com.galrilix.core.GalrilixCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Main {

    /** Where everything the game writes goes. */
    public static Path runDir = Path.of("run");

    /** The integrated server of the running game. */
    public static MinecraftServer server;

    /** The GLFW key codes of the key names the console knows. */
    private static final Map<String, Integer> KEYS = keys();

    private static final List<String> SHOWN = new ArrayList<>();

    private Main() {}

    /**
     * The game's main only reads launch options and starts the client; here it also hosts the
     * server and reads the console.
     */
    public static void main(String[] args) throws InterruptedException {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) input.add(line);
            } catch (IOException e) {
                show("Console closed: " + e.getMessage());
            }
            input.add("stop");
        }, "console");
        reader.setDaemon(true);

        start();
        reader.start();
        long next = System.nanoTime();
        while (true) {
            String line = input.poll();
            if (line != null && !handle(line)) break;
            tick();
            // The game draws frames between ticks; a screen refreshes its state as it draws.
            if (Minecraft.getInstance().screen != null) Minecraft.getInstance().renderFrame();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        stop();
    }

    /** Loads the addons (once), starts a new integrated server and joins the player named Player. */
    public static ServerPlayer start() {
        GalrilixCore.load();
        server = new MinecraftServer();
        ServerPlayer player = server.placeNewPlayer("Player", 4);
        Minecraft client = Minecraft.getInstance();
        client.setScreenAndShow(null);
        client.player = player.client;
        client.level = (ClientLevel) player.client.level();
        return player;
    }

    /** One game tick: the client's (what the server sent, then END_CLIENT_TICK), then the server's. */
    public static void tick() {
        server.runClientTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        // The server ticks on this thread right after the client; in the game it runs on its own
        // thread.
        server.tick();
    }

    /** One console line: {@code /command}, {@code press KEY}, {@code click X Y}; false for {@code stop}. */
    public static boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        Minecraft client = Minecraft.getInstance();
        if (line.isBlank()) return true;
        if (words[0].equals("stop")) return false;
        if (line.trim().startsWith("/")) {
            client.player.connection.sendCommand(line.trim().substring(1));
        } else if (words[0].equals("press") && words.length == 2 && KEYS.containsKey(words[1].toUpperCase())) {
            client.pressKey(KEYS.get(words[1].toUpperCase()));
        } else if (words[0].equals("click") && words.length == 3) {
            try {
                client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            } catch (NumberFormatException e) {
                show("Usage: click <x> <y>");
            }
        } else {
            show("Unknown input: " + line + " (try /<command>, press <key>, click <x> <y>, stop)");
        }
        return true;
    }

    /** The player leaves, its data is saved, and the game stops. */
    public static void stop() {
        server.stop();
        Minecraft client = Minecraft.getInstance();
        client.setScreenAndShow(null);
        client.player = null;
        client.level = null;
        show("Stopped");
    }

    /** Shows a line on the console, as chat, action bar or game output. */
    public static synchronized void show(String line) {
        System.out.println(line);
        SHOWN.add(line);
    }

    /** Every line shown so far. */
    public static synchronized List<String> shown() {
        return List.copyOf(SHOWN);
    }

    private static Map<String, Integer> keys() {
        Map<String, Integer> keys = new java.util.HashMap<>(Map.of("ESCAPE", 256, "SPACE", 32, "ENTER", 257));
        for (char c = 'A'; c <= 'Z'; c++) keys.put(String.valueOf(c), (int) c);
        for (char c = '0'; c <= '9'; c++) keys.put(String.valueOf(c), (int) c);
        for (int f = 1; f <= 12; f++) keys.put("F" + f, 289 + f);
        return keys;
    }
}
