// Stand-in for the game's effect registry: the seven effects the addon names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = of("speed");
    public static final Holder<MobEffect> HASTE = of("haste");
    public static final Holder<MobEffect> STRENGTH = of("strength");
    public static final Holder<MobEffect> RESISTANCE = of("resistance");
    public static final Holder<MobEffect> REGENERATION = of("regeneration");
    public static final Holder<MobEffect> INVISIBILITY = of("invisibility");
    public static final Holder<MobEffect> ABSORPTION = of("absorption");

    private MobEffects() {}

    /**
     * Direct holders, where the game's constants are registry references; only these seven effects
     * exist.
     */
    private static Holder<MobEffect> of(String path) {
        return Holder.direct(new MobEffect(Identifier.withDefaultNamespace(path)));
    }
}
