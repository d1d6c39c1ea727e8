// Stand-in for the game's ClientLevel: the client's copy of the world it has joined.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
