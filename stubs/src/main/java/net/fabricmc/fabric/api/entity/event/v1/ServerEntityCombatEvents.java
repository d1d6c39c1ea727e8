// Stand-in for the mod loader's combat events.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ServerEntityCombatEvents {

    /** Fired by the host when an entity killed another. */
    public static final Event<AfterKilledOtherEntity> AFTER_KILLED_OTHER_ENTITY =
            new Event<>(listeners -> (level, killer, killed, source) -> {
                for (AfterKilledOtherEntity listener : listeners) listener.afterKilledOtherEntity(level, killer, killed, source);
            });

    private ServerEntityCombatEvents() {}

    public interface AfterKilledOtherEntity {
        void afterKilledOtherEntity(ServerLevel level, Entity killer, LivingEntity killed, DamageSource source);
    }
}
