// Stand-in for the game's integrated server: its tick, players, commands, saving and the packets to and from the client.
package net.minecraft.server;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.ExperienceCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MinecraftServer {

    private static final Gson GSON = new Gson();

    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Deque<Runnable> toServer = new ArrayDeque<>();
    private final Deque<Runnable> toClient = new ArrayDeque<>();
    private int tickCount;

    /** Builds the command dispatcher: the host's own commands, then the mods'. */
    public MinecraftServer() {
        ExperienceCommand.register(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(),
                Commands.CommandSelection.INTEGRATED);
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Handles what the client sent, counts effects down, fires END_SERVER_TICK, sends the levels out. */
    public void tick() {
        runAll(toServer);
        tickCount++;
        for (Entity entity : overworld.getEntities()) {
            if (entity instanceof LivingEntity living) living.tickEffects();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerPlayer player : playerList.getPlayers()) {
            int level = player.experienceLevel;
            LocalPlayer client = player.client;
            sendToClient(() -> client.experienceLevel = level);
        }
    }

    /** Host: queues work for the server's next tick, in order. */
    public void sendToServer(Runnable task) {
        toServer.add(task);
    }

    /** Host: queues work for the client's next tick, in order. */
    public void sendToClient(Runnable task) {
        toClient.add(task);
    }

    /** Host: the client's side of a tick: what the server sent it. */
    public void runClientTasks() {
        runAll(toClient);
    }

    private static void runAll(Deque<Runnable> tasks) {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /** Runs a command as the player (null for the console); a syntax error is shown to the sender in red. */
    public void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(this, player, player == null ? 4 : player.permissionLevel());
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    /** Joins a player with its client copy: its saved data and experience level are read back, then JOIN fires. */
    public ServerPlayer placeNewPlayer(String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, uuid, name, permissionLevel);
        player.client = new LocalPlayer(new ClientLevel(), uuid, name, new ClientPacketListener(this, uuid));
        Path file = dataFile(uuid);
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                @SuppressWarnings("unchecked")
                Map<String, Object> saved = GSON.fromJson(reader, Map.class);
                player.loadAttachments(saved);
                if (saved.get("XpLevel") instanceof Number xp) player.experienceLevel = xp.intValue();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        playerList.place(player);
        overworld.addFreshEntity(player);
        Main.show(name + " joined the game");
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
        return player;
    }

    /** The player leaves: LEAVE fires, then its persistent data and experience level are written. */
    public void remove(ServerPlayer player) {
        ServerPlayerEvents.LEAVE.invoker().onLeave(player);
        Path file = dataFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                Map<String, Object> saved = player.saveAttachments();
                saved.put("XpLevel", player.experienceLevel);
                GSON.toJson(saved, writer);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        playerList.remove(player);
        overworld.removeEntity(player);
        Main.show(player.getName().getString() + " left the game");
    }

    /** Every player leaves, so all data is saved. */
    public void stop() {
        for (ServerPlayer player : playerList.getPlayers()) {
            remove(player);
        }
    }

    /** A dead player comes back as a new entity: COPY_FROM, then AFTER_RESPAWN. */
    public void respawn(ServerPlayer dead) {
        ServerPlayer player = new ServerPlayer(this, overworld, dead.getUUID(), dead.getName().getString(),
                dead.permissionLevel());
        player.client = dead.client;
        player.copyAttachmentsOnDeath(dead);
        overworld.removeEntity(dead);
        playerList.place(player);
        overworld.addFreshEntity(player);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(dead, player, false);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(dead, player, false);
    }

    private static Path dataFile(UUID uuid) {
        return Main.runDir.resolve("playerdata").resolve(uuid + ".json");
    }
}
