// Stand-in for the game's DamageSources: the few kinds of damage the addon and the host deal.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DamageSources {

    public DamageSource thorns(Entity owner) {
        return new DamageSource("thorns", owner, owner);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }
}
