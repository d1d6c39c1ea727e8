// Stand-in for the game's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();

    /** A copy of the players now on the server. */
    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    /** Host: adds a player, or puts a respawned one in the place of its old entity. */
    public void place(ServerPlayer player) {
        players.removeIf(p -> p.getUUID().equals(player.getUUID()));
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
