// Stand-in for the Galrilix core's class events.
package com.galrilix.core.classes;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ClassEvents {

    /** Fired when a player's class changes; null stands for no class. */
    public static final Event<Changed> CHANGED = new Event<>(listeners -> (player, previous, current) -> {
        for (Changed listener : listeners) listener.onChanged(player, previous, current);
    });

    private ClassEvents() {}

    public interface Changed {
        void onChanged(ServerPlayer player, PlayerClass previous, PlayerClass current);
    }
}
