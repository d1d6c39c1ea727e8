// Stand-in for the game's CommandSourceStack: who runs a command, with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** A null player is the server console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player running the command, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** A message to the sender. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here; in the game, true also informs other operators.
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else Main.show("[Server] " + message.getString());
    }
}
