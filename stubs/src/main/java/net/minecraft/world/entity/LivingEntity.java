// Stand-in for the game's LivingEntity: health, absorption, attributes, effects and taking damage.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float absorption;

    protected LivingEntity(Level level, UUID uuid, List<Holder<Attribute>> attributes) {
        super(level, uuid);
        for (Holder<Attribute> attribute : attributes) {
            this.attributes.put(attribute, new AttributeInstance(attribute));
        }
        this.health = getMaxHealth();
    }

    /** Null for an attribute this entity lacks. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    /** Kept within 0 and the max health. */
    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    /** Extra hearts that a hit takes before the health; kept at 0 or more. */
    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public void heal(float amount) {
        if (health > 0) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    /** Keeps the effect, in place of one of the same kind. */
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    /** Host: counts every effect down a tick and drops those that ran out. */
    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }

    /**
     * Fires ALLOW_DAMAGE (stops if cancelled), takes the absorption and then the health, fires
     * AFTER_DAMAGE, and on death by a player's hand fires AFTER_KILLED_OTHER_ENTITY.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float before = health;
        // Only absorption lessens the hit; the game also applies armour, protection, resistance
        // and invulnerability time first.
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, before - health, false);
        if (isDeadOrDying()) {
            if (source.getEntity() instanceof ServerPlayer killer) {
                ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(level, killer, this, source);
            }
            die(level);
        }
        return true;
    }

    /** Host: what happens once the health is gone; a plain entity leaves the level. */
    protected void die(ServerLevel level) {
        // The game plays the death and drops loot, removing the entity ticks later; here it leaves
        // at once.
        level.removeEntity(this);
    }
}
