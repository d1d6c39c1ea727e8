// Stand-in for the game's mobs: one plain mob with 20 health, for the host to spawn.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The game's Mob is abstract.
 */
public class Mob extends LivingEntity {

    /**
     * Setting the position here only stores the coordinates; the game's setPos also moves the
     * bounding box and the cached block position.
     */
    public Mob(Level level) {
        super(level, UUID.randomUUID(), List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE,
                Attributes.MOVEMENT_SPEED, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
                Attributes.KNOCKBACK_RESISTANCE, Attributes.SAFE_FALL_DISTANCE, Attributes.BURNING_TIME));
    }
}
