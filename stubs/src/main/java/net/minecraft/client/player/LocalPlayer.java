// Stand-in for the game's LocalPlayer: the client's copy of its player, with its synced data.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, UUID uuid, String name, ClientPacketListener connection) {
        super(level, uuid, name);
        this.connection = connection;
    }
}
