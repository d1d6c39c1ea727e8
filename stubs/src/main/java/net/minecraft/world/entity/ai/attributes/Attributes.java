// Stand-in for the game's attribute registry: the fifteen attributes the addon names, with the game's defaults.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = of("armor", 0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("armor_toughness", 0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 1);
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4);
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = of("block_break_speed", 1);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = of("block_interaction_range", 4.5);
    public static final Holder<Attribute> BURNING_TIME = of("burning_time", 1);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = of("entity_interaction_range", 3);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0);
    public static final Holder<Attribute> LUCK = of("luck", 0);
    public static final Holder<Attribute> MAX_ABSORPTION = of("max_absorption", 0);
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20);
    public static final Holder<Attribute> MINING_EFFICIENCY = of("mining_efficiency", 0);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.1);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = of("safe_fall_distance", 3);

    private Attributes() {}

    /**
     * Wraps each attribute in a direct holder, unlike the game, whose attributes are registered
     * and come as registry holders with a min and max range.
     */
    private static Holder<Attribute> of(String path, double defaultValue) {
        return Holder.direct(new Attribute(Identifier.withDefaultNamespace(path), defaultValue));
    }
}
