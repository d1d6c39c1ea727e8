// Stand-in for the game's sound manager: there is no audio, so a played sound is printed.
package net.minecraft.client.sounds;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;

public final class SoundManager {
    public void play(SoundInstance sound) {
        Main.show("[sound] " + sound.getIdentifier());
    }
}
