/*
 * Turns game events (player join, respawn and class change, block breaks, attacks, kills, incoming
 * damage and server ticks) into skill effects, read from the SkillData attached to each player.
 * Most skill values from SkillLogic are compared against a roll of nextDouble, which lies in [0,
 * 1). Seven static maps share per-player cooldowns as the server tick at which a skill may fire
 * again. onAttack puts a transient attack-damage modifier on the player, and onServerTick removes
 * it on every tick. Every 20th tick, onServerTick also converts experience levels above the stored
 * watermark into points and refreshes the passive effects.
 */
package com.galrilix.skilltree.server;

import com.galrilix.core.classes.PlayerClass;
import com.galrilix.skilltree.SkillTreeMod;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillLogic;
import com.galrilix.skilltree.skill.Skills;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Routes vanilla game events to the skill effects.
 */
public final class SkillHooks {
    private SkillHooks() {}

    /**
     * Fixed id of the one-swing attack-damage modifier, so setSwingBonus can remove the previous
     * bonus before adding a new one and bonuses never stack.
     */
    private static final Identifier SWING_BONUS = SkillTreeMod.id("swing_bonus");

    /** Cooldown of Unyielding, in ticks. */
    private static final int UNYIELDING_COOLDOWN = 6000;
    /**
     * Cooldowns are in server ticks, at 20 ticks per second, so 300 is 15 seconds and 1800 is the
     * 90 seconds of Vanish.
     */
    private static final int ALCHEMIST_COOLDOWN = 300;
    private static final int LAST_STAND_COOLDOWN = 1200;
    private static final int VANISH_COOLDOWN = 1800;
    private static final int MANAFLOW_COOLDOWN = 900;
    private static final int WELL_FED_COOLDOWN = 400;
    private static final int ELIXIR_COOLDOWN = 800;
    /**
     * Minimum food level, out of the 20-point bar, at which Harvest keeps regenerating.
     */
    private static final int HARVEST_FOOD = 18;

    /** Items a Prospector may find when breaking non-ore stone. */
    private static final List<Item> PROSPECTOR_FINDS = List.of(
            Items.RAW_IRON, Items.RAW_COPPER, Items.COAL, Items.RAW_GOLD, Items.REDSTONE, Items.LAPIS_LAZULI);

    /**
     * Each map stores the tick at which a player's skill is next allowed. A missing entry reads as
     * 0, so the first use is always ready. The maps live only in memory, so a server restart
     * clears every cooldown.
     */
    private static final Map<UUID, Integer> UNYIELDING_READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> ALCHEMIST_READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> LAST_STAND_READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> VANISH_READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> MANAFLOW_READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> WELL_FED_READY_AT = new HashMap<>();
    private static final Map<UUID, Integer> ELIXIR_READY_AT = new HashMap<>();

    public static void onClassChanged(ServerPlayer player, PlayerClass previous, PlayerClass current) {
        // previous is checked for null, so a first class choice refunds nothing; reapply then runs
        // on the updated data.
        if (previous != null) SkillService.refundClassArm(player, previous.id());
        SkillEffects.reapply(player);
    }

    public static void copyAcrossDeath(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        // Sets the old entity's SkillData on the new one; effects are not reapplied here, because
        // afterRespawn does that.
        SkillAttachments.set(newPlayer, SkillAttachments.get(oldPlayer));
    }

    public static void afterRespawn(ServerPlayer newPlayer) {
        SkillEffects.reapply(newPlayer);
    }

    public static void onJoin(ServerPlayer player) {
        SkillData data = SkillAttachments.get(player);
        // No watermark yet: start counting from the current level, so levels
        // earned before are not turned into points.
        if (data.xpWatermark() == 0 && player.experienceLevel > 0) {
            // Example: a player joining at level 12 with watermark 0 gets watermark 12, so
            // awardPoints counts only levels gained beyond 12.
            data = data.withXpWatermark(player.experienceLevel);
            SkillAttachments.set(player, data);
        }
        // Record pre-existing spend as paid.
        if (data.paid() == 0 && data.totalSpent() > 0) {
            // data already holds the new watermark here, so this write keeps both changes; paid
            // becomes totalSpent times SkillLogic.COST_PER_LEVEL.
            SkillAttachments.set(player, data.withPaid(data.totalSpent() * SkillLogic.COST_PER_LEVEL));
        }
        SkillEffects.reapply(player);
    }

    // ---- World -----------------------------------------------------------

    public static void onBlockBroken(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        SkillData data = SkillAttachments.get(player);
        // A player with nothing spent skips every roll below, including Prospector and Unbreaking.
        if (data.totalSpent() == 0) return;
        RandomSource random = level.getRandom();

        if (SkillTags.isOre(state)) {
            // Skill chances are added and rolled once, so at most one extra set drops. For
            // example, 0.1 + 0.05, plus 0.1 below Y 0, gives 0.25; a sum of 1 or more always
            // duplicates.
            double doubleDrops = chance(data, Skills.IRON_SENSE) + chance(data, Skills.MINER_VEINSENSE);
            if (pos.getY() < 0) doubleDrops += chance(data, Skills.DEEPER_VEINS);
            if (random.nextDouble() < doubleDrops) duplicateDrops(player, level, state, pos, blockEntity);
            // Rounded to whole experience points, so a value under 0.5 gives nothing.
            int xp = (int) Math.round(SkillLogic.valueOf(data, Skills.RESOURCEFUL));
            if (xp > 0) player.giveExperiencePoints(xp);
        } else if (state.is(BlockTags.LOGS)) {
            if (random.nextDouble() < chance(data, Skills.LUMBERJACK)) duplicateDrops(player, level, state, pos, blockEntity);
        } else if (state.is(BlockTags.CROPS) && random.nextDouble() < chance(data, Skills.FARMER) + chance(data, Skills.FARMER_GREEN_THUMB)) {
            duplicateDrops(player, level, state, pos, blockEntity);
        }

        // Runs apart from the chain above, for any pickaxe-mineable block that is not an ore. Each
        // of the six finds is equally likely, and no tool or game-mode check is made.
        if (!SkillTags.isOre(state) && state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                && random.nextDouble() < chance(data, Skills.PROSPECTOR)) {
            Item find = PROSPECTOR_FINDS.get(random.nextInt(PROSPECTOR_FINDS.size()));
            Block.popResource(level, pos, new ItemStack(find));
        }

        // Unbreaking / Engineer Salvage — spare one point of the tool's wear.
        ItemStack tool = player.getMainHandItem();
        // isDamaged means the damage value is above 0, so one point can always be taken off, and
        // the max keeps it from going below 0.
        if (tool.isDamaged() && random.nextDouble() < chance(data, Skills.UNBREAKING) + chance(data, Skills.ENGINEER_SALVAGE)) {
            tool.setDamageValue(Math.max(0, tool.getDamageValue() - 1));
        }
    }

    /**
     * Drops are rolled again from the loot rules, with the player's tool, so an extra set may
     * differ in count from the first. A break that drops nothing (creative mode, or not the right
     * tool) gets no extra set.
     */
    private static void duplicateDrops(ServerPlayer player, ServerLevel level, BlockState state, BlockPos pos, BlockEntity blockEntity) {
        if (player.isCreative() || !player.hasCorrectToolForDrops(state)) return;
        for (ItemStack drop : Block.getDrops(state, level, pos, blockEntity, player, player.getMainHandItem())) {
            // Each stack is copied before it is dropped.
            Block.popResource(level, pos, drop.copy());
        }
    }

    // ---- Combat ----------------------------------------------------------

    /** Sets a one-swing attack damage bonus from the combat skills. */
    public static void onAttack(ServerPlayer player, LivingEntity target) {
        SkillData data = SkillAttachments.get(player);
        // Sum of damage fractions; setSwingBonus applies it as ADD_MULTIPLIED_TOTAL, so the final
        // attack damage is multiplied by 1 + extra, and a critical hit's 0.5 alone gives 1.5 times
        // damage.
        double extra = 0;
        RandomSource random = player.getRandom();

        if (random.nextDouble() < chance(data, Skills.CRITICAL_HIT)) extra += 0.5;

        int berserker = SkillLogic.effectiveLevel(data, Skills.BERSERKER);
        if (berserker > 0 && player.getMaxHealth() > 0) {
            double missing = 1.0 - player.getHealth() / player.getMaxHealth();
            // Missing health is scaled to tenths. Example: at 10 of 20 health, missing is 0.5, so
            // each Berserker level adds 5 times perLevel.
            extra += Skills.BERSERKER.perLevel() * berserker * (missing * 10);
        }
        int execute = SkillLogic.effectiveLevel(data, Skills.EXECUTE);
        // Applies only while the target is below 30% of its maximum health; the max-health check
        // avoids dividing by zero.
        if (execute > 0 && target.getMaxHealth() > 0 && target.getHealth() / target.getMaxHealth() < 0.3F) {
            extra += Skills.EXECUTE.perLevel() * execute;
        }
        // Warrior: Bloodied below half health; Rogue: Ambush while crouching.
        int bloodied = SkillLogic.effectiveLevel(data, Skills.WARRIOR_BLOODIED);
        if (bloodied > 0 && player.getHealth() < player.getMaxHealth() * 0.5F) {
            extra += Skills.WARRIOR_BLOODIED.perLevel() * bloodied;
        }
        int ambush = SkillLogic.effectiveLevel(data, Skills.ROGUE_AMBUSH);
        if (ambush > 0 && player.isCrouching()) {
            extra += Skills.ROGUE_AMBUSH.perLevel() * ambush;
        }
        // The bonus lasts only until the next server tick, when onServerTick resets it to 0.
        setSwingBonus(player, extra);

        // Duelist: brief speed after each hit.
        int duelist = SkillLogic.effectiveLevel(data, Skills.DUELIST);
        if (duelist > 0) {
            // Lasts perLevel times level seconds, converted to ticks and truncated by the int
            // cast. The flags make the effect ambient, without particles, but with an icon.
            player.addEffect(new MobEffectInstance(MobEffects.SPEED,
                    (int) (Skills.DUELIST.perLevel() * duelist * 20), 0, true, false, true));
        }
    }

    public static void onKill(ServerLevel level, ServerPlayer player, LivingEntity killed) {
        SkillData data = SkillAttachments.get(player);

        double heal = SkillLogic.valueOf(data, Skills.BLOODLUST);
        // The Bloodlust value is used directly as health points healed.
        if (heal > 0) player.heal((float) heal);

        int xp = (int) Math.round(SkillLogic.valueOf(data, Skills.ENCHANTER));
        if (xp > 0) player.giveExperiencePoints(xp);

        // Trader — chance of an emerald drop.
        if (level.getRandom().nextDouble() < chance(data, Skills.TRADER)) {
            Block.popResource(level, killed.blockPosition(), new ItemStack(Items.EMERALD));
        }
        // Mage: Arcane Mind — bonus experience per kill.
        int arcane = (int) Math.round(SkillLogic.valueOf(data, Skills.MAGE_ARCANE_MIND));
        if (arcane > 0) player.giveExperiencePoints(arcane);

        // Ranger Tracker — chance of an arrow drop.
        if (level.getRandom().nextDouble() < chance(data, Skills.RANGER_TRACKER)) {
            Block.popResource(level, killed.blockPosition(), new ItemStack(Items.ARROW));
        }
        // Warrior: Warlord — strength after a kill.
        if (data.has(Skills.WARLORD)) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 160, 0, true, false, true));
        }
    }

    private static void setSwingBonus(ServerPlayer player, double bonusFraction) {
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) return;
        // Always removed first, so calling this with 0 or less only clears the bonus.
        attack.removeModifier(SWING_BONUS);
        if (bonusFraction > 0) {
            // Transient modifiers are not saved with the player.
            attack.addTransientModifier(new AttributeModifier(
                    SWING_BONUS, bonusFraction, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Unyielding: cheat death once, on a long cooldown. */
    public static boolean allowDamage(ServerPlayer player, float amount) {
        // Returning true lets the damage through; false cancels it.
        SkillData data = SkillAttachments.get(player);
        // Only a hit of at least the current health and absorption counts as lethal; any smaller
        // hit passes through as normal.
        if (!data.has(Skills.UNYIELDING) || amount < player.getHealth() + player.getAbsorptionAmount()) return true;

        int now = player.level().getServer().getTickCount();
        int readyAt = UNYIELDING_READY_AT.getOrDefault(player.getUUID(), 0);
        // Works the same way as ready(), but inline; the 6000-tick cooldown is 5 minutes.
        if (now < readyAt) return true;

        UNYIELDING_READY_AT.put(player.getUUID(), now + UNYIELDING_COOLDOWN);
        // The player is left at 1 health and gets Resistance II for 5 seconds with visible
        // particles.
        player.setHealth(1);
        player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100, 1, false, true, true));
        player.sendSystemMessage(Component.translatable("message.galrilix_skilltree.unyielding"));
        return false;
    }

    /** After a hit lands: vanish on a cooldown, and reflect thorns damage. */
    public static void afterDamage(ServerPlayer player, DamageSource source, float amount, boolean blocked) {
        // A blocked hit skips both Vanish and Thorns.
        if (blocked) return;
        SkillData data = SkillAttachments.get(player);

        // Vanish: 4 seconds of invisibility and speed, every 90 seconds at most.
        if (data.has(Skills.ROGUE_VANISH) && amount > 0) {
            int now = player.level().getServer().getTickCount();
            // ready() starts the cooldown only when Vanish actually fires, and a hit of 0 never
            // gets this far.
            if (ready(VANISH_READY_AT, player, now, VANISH_COOLDOWN)) {
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 80, 0, true, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.SPEED, 80, 1, true, false, true));
                player.sendSystemMessage(Component.translatable("message.galrilix_skilltree.vanish"));
            }
        }
        double thorns = SkillLogic.valueOf(data, Skills.THORNS);
        if (thorns <= 0) return;
        // Reflect damage to the living entity that dealt the hit directly.
        if (source.getDirectEntity() instanceof LivingEntity attacker && attacker != player) {
            attacker.hurtServer(player.level(), player.damageSources().thorns(player), (float) thorns);
        }
    }

    // ---- Ticking passives ------------------------------------------------

    public static void onServerTick(MinecraftServer server) {
        int tick = server.getTickCount();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Clears every player's swing bonus on each tick, so the bonus from onAttack never
            // outlives the tick it was set in.
            setSwingBonus(player, 0);
            // Points and passives run once per second. The passives' 40-tick effects are renewed
            // every 20 ticks, so they stay up while their condition holds and end within 2 seconds
            // after it stops.
            if (tick % 20 == 0) {
                awardPoints(player);
                tickPassives(player, tick);
            }
        }
    }

    private static void awardPoints(ServerPlayer player) {
        SkillData data = SkillAttachments.get(player);
        int level = player.experienceLevel;
        // Levels lost, for example by spending experience, and then earned again up to the
        // watermark give no new points.
        if (level <= data.xpWatermark()) return;

        // Example: with watermark 12 and level 15, gained is 3 times POINTS_PER_LEVEL, and the
        // watermark moves to 15.
        int gained = (level - data.xpWatermark()) * SkillTreeMod.POINTS_PER_LEVEL;
        data = data.withPoints(data.points() + gained).withXpWatermark(level);
        SkillAttachments.set(player, data);

        // The singular message key is used only for exactly one point; true shows the message in
        // the action bar.
        player.sendSystemMessage(Component.translatable(gained == 1
                        ? "message.galrilix_skilltree.points_gained"
                        : "message.galrilix_skilltree.points_gained_plural", gained),
                true);
    }

    /** @param tick current server time, for the cooldown gated passives */
    private static void tickPassives(ServerPlayer player, int tick) {
        SkillData data = SkillAttachments.get(player);

        if (data.has(Skills.MASTER_MINER) && player.getMainHandItem().is(ItemTags.PICKAXES)) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 0, true, false, true));
        }
        if (data.has(Skills.RANGER_HAWKEYE) && isRanged(player.getMainHandItem())) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 0, true, false, true));
        }

        // Warrior: Last Stand — resistance below 30% health, on cooldown.
        if (data.has(Skills.WARRIOR_LAST_STAND) && player.getHealth() < player.getMaxHealth() * 0.3F
                && ready(LAST_STAND_READY_AT, player, tick, LAST_STAND_COOLDOWN)) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 120, 1, true, false, true));
        }
        // Mage: Manaflow — a burst of regeneration, on cooldown.
        if (data.has(Skills.MAGE_MANAFLOW) && player.getHealth() < player.getMaxHealth() * 0.5F
                && ready(MANAFLOW_READY_AT, player, tick, MANAFLOW_COOLDOWN)) {
            regenerate(player, 80, 1);
        }

        // Engineer: Overclock — haste while holding a tool.
        if (data.has(Skills.ENGINEER_OVERCLOCK) && isTool(player.getMainHandItem())) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 0, true, false, true));
        }
        // Miner: Motherlode — stronger haste below Y 0.
        if (data.has(Skills.MINER_MOTHERLODE) && player.blockPosition().getY() < 0) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 1, true, false, true));
        }
        // Farmer: Harvest — regeneration while the food bar is high.
        if (data.has(Skills.FARMER_HARVEST) && player.getFoodData().getFoodLevel() >= HARVEST_FOOD) {
            regenerate(player, 40, 0);
        }
        // Farmer: Well Fed — regeneration below half health, scaling with level.
        int wellFed = SkillLogic.effectiveLevel(data, Skills.FARMER_WELL_FED);
        if (wellFed > 0 && player.getHealth() < player.getMaxHealth() * 0.5F
                && ready(WELL_FED_READY_AT, player, tick, WELL_FED_COOLDOWN)) {
            // Like Duelist, the duration is perLevel seconds per level, then rounded by
            // regenTicks.
            regenerate(player, (int) (Skills.FARMER_WELL_FED.perLevel() * wellFed * 20), 0);
        }

        // Alchemist: Elixir — regeneration and absorption below half health.
        if (data.has(Skills.ALCHEMIST_ELIXIR) && player.getHealth() < player.getMaxHealth() * 0.5F
                && ready(ELIXIR_READY_AT, player, tick, ELIXIR_COOLDOWN)) {
            regenerate(player, 100, 1);
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 400, 1, true, false, true));
        }
        // Alchemist — regeneration below half health, scaling with level.
        int alchemist = SkillLogic.effectiveLevel(data, Skills.ALCHEMIST);
        if (alchemist > 0 && player.getHealth() < player.getMaxHealth() * 0.5F) {
            int readyAt = ALCHEMIST_READY_AT.getOrDefault(player.getUUID(), 0);
            // The same cooldown logic as ready(), kept inline.
            if (tick >= readyAt) {
                ALCHEMIST_READY_AT.put(player.getUUID(), tick + ALCHEMIST_COOLDOWN);
                regenerate(player, (int) (Skills.ALCHEMIST.perLevel() * alchemist * 20), 0);
            }
        }
    }

    /**
     * Rounds {@code ticks} to a whole number of regeneration intervals
     * ({@code 50 >> amplifier} game ticks each), at least one.
     */
    static int regenTicks(int ticks, int amplifier) {
        // Amplifier 0 heals every 50 ticks and amplifier 1 every 25; only these two amplifiers are
        // used here.
        int interval = 50 >> amplifier;
        // Examples: Harvest's 40 ticks at amplifier 0 gives 0.8, rounded to 1, so 50 ticks;
        // Manaflow's 80 at amplifier 1 gives 3.2, rounded to 3, so 75 ticks. An input of 0 still
        // gives one interval.
        return Math.max(1, Math.round((float) ticks / interval)) * interval;
    }

    private static void regenerate(ServerPlayer player, int ticks, int amplifier) {
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, regenTicks(ticks, amplifier), amplifier, true, false, true));
    }

    private static double chance(SkillData data, Skill skill) {
        // The skill value is used directly as a probability against nextDouble.
        return SkillLogic.valueOf(data, skill);
    }

    private static boolean isTool(ItemStack stack) {
        // Swords are not included.
        return stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
    }

    private static boolean isRanged(ItemStack stack) {
        // Matches only the vanilla bow and crossbow items, not an item tag.
        return stack.is(Items.BOW) || stack.is(Items.CROSSBOW);
    }

    /**
     * Checks whether an active skill is off cooldown and, if so, starts it.
     *
     * @return {@code true} when the skill may fire now
     */
    private static boolean ready(Map<UUID, Integer> slots, ServerPlayer player, int tick, int cooldown) {
        // Example: firing at tick 1000 with a cooldown of 1800 stores 2800, so tick 2799 returns
        // false and tick 2800 returns true.
        if (tick < slots.getOrDefault(player.getUUID(), 0)) return false;
        slots.put(player.getUUID(), tick + cooldown);
        return true;
    }

    /** Drops a player's cooldown timers. */
    public static void forget(UUID playerId) {
        // Clears all seven maps, so every cooldown reads as ready again for this player.
        UNYIELDING_READY_AT.remove(playerId);
        ALCHEMIST_READY_AT.remove(playerId);
        LAST_STAND_READY_AT.remove(playerId);
        VANISH_READY_AT.remove(playerId);
        MANAFLOW_READY_AT.remove(playerId);
        WELL_FED_READY_AT.remove(playerId);
        ELIXIR_READY_AT.remove(playerId);
    }
}
