// Stand-in for the mod loader's player lifecycle events: join, leave, and the copy and respawn of death.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {

    /** Fired by the host once a joining player is in the world. */
    public static final Event<Join> JOIN = new Event<>(listeners -> player -> {
        for (Join listener : listeners) listener.onJoin(player);
    });

    /** Fired by the host as a player leaves, before the player's data is saved. */
    public static final Event<Leave> LEAVE = new Event<>(listeners -> player -> {
        for (Leave listener : listeners) listener.onLeave(player);
    });

    /** Fired by the host on respawn, once the copy-on-death attachments have moved to the new player. */
    public static final Event<CopyFrom> COPY_FROM = new Event<>(listeners -> (oldPlayer, newPlayer, alive) -> {
        for (CopyFrom listener : listeners) listener.copyFromPlayer(oldPlayer, newPlayer, alive);
    });

    /** Fired by the host after COPY_FROM, once the new player is in the world. */
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(listeners -> (oldPlayer, newPlayer, alive) -> {
        for (AfterRespawn listener : listeners) listener.afterRespawn(oldPlayer, newPlayer, alive);
    });

    private ServerPlayerEvents() {}

    public interface Join {
        void onJoin(ServerPlayer player);
    }

    public interface Leave {
        void onLeave(ServerPlayer player);
    }

    public interface CopyFrom {
        void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }

    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
