// Stand-in for the game's simple sound: a sound event to play, by its id.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;

    private SimpleSoundInstance(Identifier identifier) {
        this.identifier = identifier;
    }

    /** A user-interface sound. There is no audio here, so the pitch is not kept. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value().location());
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }
}
