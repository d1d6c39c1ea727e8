/*
 * Recomputes the attribute bonuses that unlocked skills grant a server player. reapply walks a
 * fixed table that pairs each skill with one vanilla attribute and one modifier operation. For
 * each pair, applyScaled removes that skill's modifier by identifier, then adds a fresh one sized
 * from SkillLogic.valueOf. The identifier comes from the skill alone, so calling reapply again
 * replaces bonuses instead of stacking them. clear removes every skill's identifier from each
 * attribute in ATTRIBUTES_USED, and health is capped afterwards in case the maximum dropped.
 */
package com.galrilix.skilltree.server;

import com.galrilix.skilltree.SkillTreeMod;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillLogic;
import com.galrilix.skilltree.skill.Skills;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Keeps the player's vanilla attributes in sync with their unlocked skills.
 * Each skill owns one uniquely-identified {@link AttributeModifier}; we strip and
 * re-add them, so the bonuses always equal exactly what the unlocked perks grant.
 */
public final class SkillEffects {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private SkillEffects() {}

    /**
     * Builds the modifier identifier through SkillTreeMod.id, using the path "skill/" followed by
     * the skill's id(). A skill whose id() is x always maps to "skill/x", which lets later calls
     * find and remove the modifier added earlier.
     */
    private static Identifier modifierId(Skill skill) {
        return SkillTreeMod.id("skill/" + skill.id());
    }

    /** Strip all skill modifiers and re-apply from current unlocked state. */
    public static void reapply(ServerPlayer player) {
        // Read once and passed to every apply call, so all bonuses in one pass come from the same
        // skill state.
        SkillData data = SkillAttachments.get(player);

        // ADD_VALUE adds the amount flat to the attribute, while ADD_MULTIPLIED_BASE adds the
        // amount times the attribute's base value. Several skills target the same attribute, such
        // as ATTACK_DAMAGE for SHARP_STRIKES and ARMSMAN. Their modifiers coexist because each
        // carries its own skill-derived identifier.
        apply(player, data, Skills.EFFICIENT_MINER, Attributes.MINING_EFFICIENCY, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.FORTUNE_FINDER, Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.MINING_SPEED, Attributes.BLOCK_BREAK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        apply(player, data, Skills.SHARP_STRIKES, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.WEAPON_MASTERY, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        apply(player, data, Skills.ARMSMAN, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        apply(player, data, Skills.TOUGHNESS, Attributes.ARMOR_TOUGHNESS, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.REINFORCED_ARMOR, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.VITALITY, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.DAMAGE_REDUCTION, Attributes.MAX_ABSORPTION, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.SHIELD_EXPERT, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.ENDURANCE, Attributes.SAFE_FALL_DISTANCE, AttributeModifier.Operation.ADD_VALUE);
        // A scale of -1.0 negates the skill value, so this skill shortens burning time. For
        // example, a value of 0.25 becomes -0.25, which under ADD_MULTIPLIED_BASE subtracts a
        // quarter of the base.
        applyScaled(player, data, Skills.GUARDIAN, Attributes.BURNING_TIME, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -1.0);

        apply(player, data, Skills.EXPLORER, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        apply(player, data, Skills.FAR_GUIDE, Attributes.ENTITY_INTERACTION_RANGE, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.BUILDER, Attributes.BLOCK_INTERACTION_RANGE, AttributeModifier.Operation.ADD_VALUE);

        apply(player, data, Skills.WARRIOR_BULWARK, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.WARRIOR_IRON_GRIP, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.WARRIOR_RAMPART, Attributes.ARMOR_TOUGHNESS, AttributeModifier.Operation.ADD_VALUE);

        apply(player, data, Skills.ROGUE_FLEET, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        apply(player, data, Skills.ROGUE_DEFT, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        apply(player, data, Skills.ROGUE_SLIP, Attributes.SAFE_FALL_DISTANCE, AttributeModifier.Operation.ADD_VALUE);

        apply(player, data, Skills.RANGER_KEEN_EYE, Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.RANGER_LONGSHOT, Attributes.ENTITY_INTERACTION_RANGE, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.RANGER_SWIFTFOOT, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        apply(player, data, Skills.MAGE_WARD, Attributes.MAX_ABSORPTION, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.MAGE_INSIGHT, Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE);
        applyScaled(player, data, Skills.MAGE_EMBERSKIN, Attributes.BURNING_TIME, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -1.0);

        apply(player, data, Skills.ENGINEER_PRECISION, Attributes.BLOCK_INTERACTION_RANGE, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.ENGINEER_TOOLSMITH, Attributes.MINING_EFFICIENCY, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.ENGINEER_CONDUCTOR, Attributes.BLOCK_BREAK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        apply(player, data, Skills.FARMER_HARDY, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.FARMER_FORAGER, Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE);

        apply(player, data, Skills.MINER_STURDY, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.MINER_TUNNELER, Attributes.BLOCK_BREAK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        apply(player, data, Skills.MINER_DEEPDELVER, Attributes.MINING_EFFICIENCY, AttributeModifier.Operation.ADD_VALUE);

        apply(player, data, Skills.ALCHEMIST_TONIC, Attributes.MAX_ABSORPTION, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.ALCHEMIST_REAGENTS, Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE);
        apply(player, data, Skills.ALCHEMIST_VIGOR, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE);
        applyScaled(player, data, Skills.ALCHEMIST_ANTIDOTE, Attributes.BURNING_TIME, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -1.0);

        // Keep health within the (possibly reduced) max.
        if (player.getHealth() > player.getMaxHealth()) {
            // This runs after every modifier is refreshed. If a MAX_HEALTH bonus shrank or
            // vanished, current health could otherwise sit above the new maximum.
            player.setHealth(player.getMaxHealth());
        }
    }

    /** Remove every skill modifier. */
    public static void clear(ServerPlayer player) {
        // Tries every skill's identifier on every listed attribute. The tries are not limited to
        // the attribute reapply paired with that skill, so clear does not depend on the pairings
        // table.
        for (Skill skill : Skills.all()) {
            Identifier id = modifierId(skill);
            for (Holder<Attribute> attribute : ATTRIBUTES_USED) {
                // Players without a given attribute return null here, and that attribute is
                // skipped.
                AttributeInstance instance = player.getAttribute(attribute);
                if (instance != null) instance.removeModifier(id);
            }
        }
    }

    /** The attributes that skills can ever touch — used by {@link #clear}. */
    @SuppressWarnings("unchecked")
    private static final Holder<Attribute>[] ATTRIBUTES_USED = attributesUsed();

    /**
     * This list must contain every attribute named in reapply. A modifier on an attribute missing
     * from it would survive clear. The raw Holder array needs the unchecked suppression because
     * Java cannot create generic arrays directly.
     */
    @SuppressWarnings("unchecked")
    private static Holder<Attribute>[] attributesUsed() {
        return new Holder[] {
                Attributes.MINING_EFFICIENCY,
                Attributes.LUCK,
                Attributes.BLOCK_BREAK_SPEED,
                Attributes.ATTACK_DAMAGE,
                Attributes.ATTACK_SPEED,
                Attributes.ARMOR_TOUGHNESS,
                Attributes.ARMOR,
                Attributes.MAX_HEALTH,
                Attributes.MAX_ABSORPTION,
                Attributes.KNOCKBACK_RESISTANCE,
                Attributes.SAFE_FALL_DISTANCE,
                Attributes.BURNING_TIME,
                Attributes.MOVEMENT_SPEED,
                Attributes.ENTITY_INTERACTION_RANGE,
                Attributes.BLOCK_INTERACTION_RANGE,
        };
    }

    /**
     * Plain case with no scaling: the skill value is applied as-is.
     */
    private static void apply(ServerPlayer player, SkillData data, Skill skill,
                              Holder<Attribute> attribute, AttributeModifier.Operation op) {
        applyScaled(player, data, skill, attribute, op, 1.0);
    }

    private static void applyScaled(ServerPlayer player, SkillData data, Skill skill,
                                    Holder<Attribute> attribute, AttributeModifier.Operation op, double scale) {
        // A null instance means the player lacks this attribute, so the skill is silently skipped.
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;

        Identifier id = modifierId(skill);
        // The old modifier is removed before the value is recomputed. A reduced value then
        // replaces the previous one rather than joining it, and a zero value leaves no modifier
        // behind.
        instance.removeModifier(id);

        // The amount is the skill value times scale. For example, a value of 2 with scale 1.0
        // gives +2, and with -1.0 gives -2. When the product is exactly 0.0, nothing is added.
        double amount = SkillLogic.valueOf(data, skill) * scale;
        if (amount != 0.0) {
            // A permanent modifier, unlike a transient one, is stored with the player's attribute
            // data. This is why stale ones must be removed by identifier as above.
            instance.addPermanentModifier(new AttributeModifier(id, amount, op));
        }
    }
}
