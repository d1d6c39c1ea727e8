// Stand-in for the game's playable sound: the stand-in only knows which sound it is.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();
}
