// Stand-in for the game's client connection: sends commands and packets to the integrated server.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {

    private final MinecraftServer server;
    private final UUID playerId;

    public ClientPacketListener(MinecraftServer server, UUID playerId) {
        this.server = server;
        this.playerId = playerId;
    }

    /** Runs the command (without its slash) on the server as this client's player. */
    public void sendCommand(String command) {
        server.sendToServer(() -> server.runCommand(server.getPlayerList().getPlayer(playerId), command));
    }

    /** Host: sends an encoded packet; the server decodes it on its next tick, in the order sent. */
    public void send(Identifier type, byte[] bytes) {
        server.sendToServer(() -> ServerPlayNetworking.handle(server.getPlayerList().getPlayer(playerId), type, bytes));
    }
}
