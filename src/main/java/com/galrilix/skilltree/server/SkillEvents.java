package com.galrilix.skilltree.server;

import com.galrilix.core.classes.ClassEvents;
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

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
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
 * Passive gameplay effects, driven by Fabric API events. Every hook reads the
 * player's {@link SkillData} attachment: mining, combat and kill bonuses,
 * defensive reactions, and a once-a-second sweep that awards skill points and
 * applies potion-style passives.
 */
public final class SkillEvents {

    private SkillEvents() {}

    /** Id of the transient attack-damage modifier carrying the per-swing bonus. */
    private static final Identifier SWING_BONUS =
            SkillTreeMod.id("swing_bonus");

    // --- unyielding: one lethal-hit save per 5 minutes (6000 ticks). ---
    private static final int UNYIELDING_COOLDOWN = 6000;
    /**
     * 300 ticks at 20 ticks per second is 15 seconds between alchemist regeneration pulses.
     */
    private static final int ALCHEMIST_COOLDOWN = 300; // 15s steady trickle

    /** Raw materials the prospector skill occasionally pops from pickaxe-mineable rock. */
    private static final List<Item> PROSPECTOR_FINDS = List.of(
            Items.RAW_IRON, Items.RAW_COPPER, Items.COAL,
            Items.RAW_GOLD, Items.REDSTONE, Items.LAPIS_LAZULI);

    // --- warrior_last_stand: a resistance window while under 30% health,
    //     60s cooldown so it can't be spammed. ---
    private static final int LAST_STAND_COOLDOWN = 1200;
    // --- rogue_vanish: invisible+fast after a hit, longer cooldown than last_stand. ---
    private static final int VANISH_COOLDOWN = 1800;

    // --- mage_manaflow: regen while below half health. ---
    private static final int MANAFLOW_COOLDOWN = 900;

    // --- farmer_well_fed: regen while below half health, shorter cooldown than manaflow. ---
    private static final int WELL_FED_COOLDOWN = 400;

    // --- alchemist_elixir: regen + absorption while below half health. ---
    private static final int ELIXIR_COOLDOWN = 800;

    // --- farmer_harvest: minimum food level for its regeneration pulse. ---
    private static final int HARVEST_FOOD = 18;

    /**
     * Per-player cooldowns, keyed by UUID and holding the server tick at which the skill may fire
     * again. A missing entry reads as tick 0, so the skill is ready. Every map is emptied in
     * forget, so a relog resets all cooldowns.
     */
    private static final Map<UUID, Integer> UNYIELDING_READY_AT = new HashMap<>();

    private static final Map<UUID, Integer> ALCHEMIST_READY_AT = new HashMap<>();

    private static final Map<UUID, Integer> LAST_STAND_READY_AT = new HashMap<>();

    private static final Map<UUID, Integer> VANISH_READY_AT = new HashMap<>();

    private static final Map<UUID, Integer> MANAFLOW_READY_AT = new HashMap<>();

    private static final Map<UUID, Integer> WELL_FED_READY_AT = new HashMap<>();

    private static final Map<UUID, Integer> ELIXIR_READY_AT = new HashMap<>();

    public static void register() {
        // Each event goes to the fuller handler in SkillHooks, after the same checks as the copies
        // below.
        ClassEvents.CHANGED.register(SkillHooks::onClassChanged);
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) ->
                SkillHooks.copyAcrossDeath(oldPlayer, newPlayer));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                SkillHooks.afterRespawn(newPlayer));
        ServerPlayerEvents.JOIN.register(SkillHooks::onJoin);
        ServerPlayerEvents.LEAVE.register(player -> SkillHooks.forget(player.getUUID()));
        PlayerBlockBreakEvents.AFTER.register((level, rawPlayer, pos, state, blockEntity) -> {
            if (rawPlayer instanceof ServerPlayer player && level instanceof ServerLevel serverLevel) {
                SkillHooks.onBlockBroken(player, serverLevel, pos, state, blockEntity);
            }
        });
        AttackEntityCallback.EVENT.register((rawPlayer, level, hand, target, hit) -> {
            if (rawPlayer instanceof ServerPlayer player && target instanceof LivingEntity living) {
                SkillHooks.onAttack(player, living);
            }
            return InteractionResult.PASS;
        });
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((level, killer, killed, damageSource) -> {
            if (killer instanceof ServerPlayer player) {
                SkillHooks.onKill(level, player, killed);
            }
        });
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer player) || SkillHooks.allowDamage(player, amount));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) -> {
            if (entity instanceof ServerPlayer player) {
                SkillHooks.afterDamage(player, source, damageTaken, blocked);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(SkillHooks::onServerTick);
    }

    /** Changing classes refunds the old class's arm and re-derives skill effects. */
    private static void registerClassLink() {
        ClassEvents.CHANGED.register((player, previous, current) -> {
            // Each class has its own arm of skills: a class change refunds the points
            //  spent in the previous class's arm. With no previous class there is
            //  nothing to undo.
            if (previous != null) {
                SkillService.refundClassArm(player, previous.id());
            }
            SkillEffects.reapply(player);
        });
    }

    private static void registerProgression() {
        // Copies the whole attachment onto the new entity, so points, levels and watermark survive
        // death and dimension-return copies whether or not the player was alive.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) ->
                SkillAttachments.set(newPlayer, SkillAttachments.get(oldPlayer)));

        // Respawning makes a fresh player entity: effects added at runtime don't
        // travel with it, so re-derive them.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                SkillEffects.reapply(newPlayer));

        ServerPlayerEvents.JOIN.register(player -> {
            SkillData data = SkillAttachments.get(player);
            // Without this, a player's first points sweep would pay out every existing level at
            // once. For example, joining at level 30 with watermark 0 would award 30 points. The
            // check only fires while the watermark is still 0.
            if (data.xpWatermark() == 0 && player.experienceLevel > 0) {
                // First sighting: don't hand out back-credit for pre-existing levels.
                SkillAttachments.set(player, data.withXpWatermark(player.experienceLevel));
            }
            SkillEffects.reapply(player);
        });

        // Only in-memory cooldowns are dropped. Skill data lives in the attachment and is kept.
        ServerPlayerEvents.LEAVE.register(player -> forget(player.getUUID()));
    }

    // --- mining ------------------------------------------------------------

    private static void registerMining() {
        PlayerBlockBreakEvents.AFTER.register((level, rawPlayer, pos, state, blockEntity) -> {
            if (!(rawPlayer instanceof ServerPlayer player) || !(level instanceof ServerLevel serverLevel)) {
                return;
            }
            SkillData data = SkillAttachments.get(player);
            // Bail out before the tag checks and RNG for everyone who never allocated.
            if (data.totalSpent() == 0) {
                return;
            }
            RandomSource rng = serverLevel.getRandom();

            if (state.is(ConventionalBlockTags.ORES)) {
                // iron_sense covers all ores, not just iron.
                // miner_veinsense adds to the duplicate chance; deeper_veins only
                // counts below y=0.
                double chance = chance(data, Skills.IRON_SENSE) + chance(data, Skills.MINER_VEINSENSE);
                if (pos.getY() < 0) {
                    chance += chance(data, Skills.DEEPER_VEINS);
                }
                if (rng.nextDouble() < chance) {
                    // A success pops one extra copy of the block's regular drops for this player
                    // and tool, computed again rather than taken from the drops already spawned.
                    duplicateDrops(player, serverLevel, state, pos, blockEntity);
                }
                // Rounds to nearest, so a resourceful value below 0.5 gives no experience.
                int xp = (int) Math.round(SkillLogic.valueOf(data, Skills.RESOURCEFUL));
                if (xp > 0) {
                    player.giveExperiencePoints(xp);
                }
            } else if (state.is(BlockTags.LOGS)) {
                if (rng.nextDouble() < chance(data, Skills.LUMBERJACK)) {
                    duplicateDrops(player, serverLevel, state, pos, blockEntity);
                }
            } else if (state.is(BlockTags.CROPS)) {
                if (rng.nextDouble() < chance(data, Skills.FARMER)
                        + chance(data, Skills.FARMER_GREEN_THUMB)) {
                    duplicateDrops(player, serverLevel, state, pos, blockEntity);
                }
            }

            // prospector: a rare raw-material pop from any non-ore pickaxe block.
            if (!state.is(ConventionalBlockTags.ORES) && state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                    && rng.nextDouble() < chance(data, Skills.PROSPECTOR)) {
                Block.popResource(serverLevel, pos, new ItemStack(PROSPECTOR_FINDS.get(
                        rng.nextInt(PROSPECTOR_FINDS.size()))));
            }

            // unbreaking and engineer_salvage share one roll that repairs a point of tool wear.
            ItemStack tool = player.getMainHandItem();
            // Only damaged tools roll, so an undamaged tool never pays the random draw. Each
            // success repairs exactly one durability point.
            if (tool.isDamaged()
                    && rng.nextDouble() < chance(data, Skills.UNBREAKING)
                            + chance(data, Skills.ENGINEER_SALVAGE)) {
                tool.setDamageValue(Math.max(0, tool.getDamageValue() - 1));
            }
        });
    }

    private static void duplicateDrops(ServerPlayer player, ServerLevel level, BlockState state, BlockPos pos, BlockEntity be) {
        // A break that drops nothing (creative mode, or not the right tool) gets no extra copy.
        if (player.isCreative() || !player.hasCorrectToolForDrops(state)) {
            return;
        }
        List<ItemStack> drops = Block.getDrops(state, level, pos, be, player, player.getMainHandItem());
        for (ItemStack drop : drops) {
            // Each stack is copied before popping, so the dropped entity never shares a stack with
            // the drop list.
            Block.popResource(level, pos, drop.copy());
        }
    }

    // --- combat ------------------------------------------------------------

    private static void registerCombat() {
        // The swing bonus is rolled server-side right before the hit and applied
        // via a transient attack-damage modifier.
        AttackEntityCallback.EVENT.register((rawPlayer, level, hand, target, hit) -> {
            if (!(rawPlayer instanceof ServerPlayer player) || !(target instanceof LivingEntity living)) {
                return InteractionResult.PASS;
            }
            SkillData data = SkillAttachments.get(player);
            double bonus = 0.0;
            RandomSource rng = player.getRandom();
            // Critical hit adds a flat 0.5 to the multiplier, on top of any other bonuses below.
            if (rng.nextDouble() < chance(data, Skills.CRITICAL_HIT)) {
                bonus += 0.5; // +50% damage
            }
            // berserker: attack harder the lower your own health, read when the hit lands.
            int berserkerLevel = SkillLogic.effectiveLevel(data, Skills.BERSERKER);
            // The max-health check guards the division below against zero.
            if (berserkerLevel > 0 && player.getMaxHealth() > 0) {
                // Health is divided as floats, then widened. At 5 of 20 health the missing
                // fraction is 0.75, scaled by 10 to 7.5, then multiplied by perLevel and level.
                double missingHealthFraction = 1.0 - player.getHealth() / player.getMaxHealth();
                bonus += Skills.BERSERKER.perLevel() * berserkerLevel * (missingHealthFraction * 10.0);
            }
            // execute: extra damage against a target below 30% health.
            int executeLevel = SkillLogic.effectiveLevel(data, Skills.EXECUTE);
            if (executeLevel > 0 && living.getMaxHealth() > 0
                    && (living.getHealth() / living.getMaxHealth()) < 0.3f) {
                bonus += Skills.EXECUTE.perLevel() * executeLevel;
            }
            // warrior_bloodied: +damage while own health is under half.
            int bloodiedLevel = SkillLogic.effectiveLevel(data, Skills.WARRIOR_BLOODIED);
            if (bloodiedLevel > 0 && player.getHealth() < player.getMaxHealth() * 0.5f) {
                bonus += Skills.WARRIOR_BLOODIED.perLevel() * bloodiedLevel;
            }
            // rogue_ambush: +damage while crouching.
            int ambushLevel = SkillLogic.effectiveLevel(data, Skills.ROGUE_AMBUSH);
            if (ambushLevel > 0 && player.isCrouching()) {
                bonus += Skills.ROGUE_AMBUSH.perLevel() * ambushLevel;
            }

            setSwingBonus(player, bonus);
            // duelist: a short Speed burst on each swing, length scaled per level.
            int duelistLevel = SkillLogic.effectiveLevel(data, Skills.DUELIST);
            if (duelistLevel > 0) {
                player.addEffect(new MobEffectInstance(MobEffects.SPEED,
                        (int) (Skills.DUELIST.perLevel() * duelistLevel * 20), 0, true, false, true));
            }
            // The callback always passes, so the vanilla attack still runs and picks up the bonus
            // modifier set just above.
            return InteractionResult.PASS;
        });

        // Kill rewards: healing, bonus XP, rare drops and warlord's strength.
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((level, killer, killed, damageSource) -> {
            if (!(killer instanceof ServerPlayer player)) {
                return;
            }
            SkillData data = SkillAttachments.get(player);
            // bloodlust: heals on kill.
            double heal = SkillLogic.valueOf(data, Skills.BLOODLUST);
            if (heal > 0) {
                player.heal((float) heal);
            }
            // Enchanter and arcane mind are rounded and granted separately, so each needs a value
            // of at least 0.5 to pay anything.
            int xp = (int) Math.round(SkillLogic.valueOf(data, Skills.ENCHANTER));
            if (xp > 0) {
                player.giveExperiencePoints(xp);
            }
            // trader: a rare emerald pop.
            if (level.getRandom().nextDouble() < chance(data, Skills.TRADER)) {
                Block.popResource(level, killed.blockPosition(), new ItemStack(Items.EMERALD));
            }
            // mage_arcane_mind: more XP per kill, on top of enchanter just above.
            int mageXp = (int) Math.round(SkillLogic.valueOf(data, Skills.MAGE_ARCANE_MIND));
            if (mageXp > 0) {
                player.giveExperiencePoints(mageXp);
            }
            // ranger_tracker: a rare arrow pop, the same drop-on-the-ground approach trader uses.
            if (level.getRandom().nextDouble() < chance(data, Skills.RANGER_TRACKER)) {
                Block.popResource(level, killed.blockPosition(), new ItemStack(Items.ARROW));
            }
            if (data.has(Skills.WARLORD)) {
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH,
                        160, 0, true, false, true));
            }
        });
    }

    /** Rewrite the transient swing bonus (0 removes the modifier outright). */
    private static void setSwingBonus(ServerPlayer player, double bonus) {
        AttributeInstance attribute = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attribute == null) {
            return;
        }
        // The old bonus is removed first, because adding a transient modifier whose id is already
        // present throws. This also keeps at most one swing bonus active.
        attribute.removeModifier(SWING_BONUS);
        if (bonus > 0) {
            // ADD_MULTIPLIED_TOTAL scales the final attack damage by (1 + bonus). A crit alone
            // (0.5) turns 6 damage into 9.
            attribute.addTransientModifier(new AttributeModifier(
                    SWING_BONUS, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // --- defense -----------------------------------------------------------

    private static void registerDefense() {
        // unyielding: a hit at least as large as health plus absorption is cancelled,
        //  health is set to 1 and a short resistance window is applied. Gated by a
        //  per-player cooldown so it can't trigger back-to-back.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof ServerPlayer player)) {
                return true;
            }
            SkillData data = SkillAttachments.get(player);
            // A hit counts as lethal when the amount is at least current health plus absorption.
            // Smaller hits, and players without the skill, pass through untouched.
            if (!data.has(Skills.UNYIELDING) || amount < player.getHealth() + player.getAbsorptionAmount()) {
                return true;
            }
            int now = player.level().getServer().getTickCount();
            if (now < UNYIELDING_READY_AT.getOrDefault(player.getUUID(), 0)) {
                return true; // on cooldown: the hit goes through normally
            }
            // The cooldown is stored before the save is applied, so a second lethal hit in the
            // same tick is no longer saved. 6000 ticks is 5 minutes.
            UNYIELDING_READY_AT.put(player.getUUID(), now + UNYIELDING_COOLDOWN);
            player.setHealth(1.0f);
            // Resistance II (amplifier 1) for 100 ticks, which is 5 seconds.
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100, 1, false, true, true));
            player.sendSystemMessage(Component.translatable("message.galrilix_skilltree.unyielding"));
            // Returning false cancels the whole damage event, which is why health is set to 1 by
            // hand instead of letting the hit reduce it.
            return false; // cancels the lethal damage this instant
        });

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damageTaken, blocked) -> {
            // Blocked hits trigger neither vanish nor thorns.
            if (blocked || !(entity instanceof ServerPlayer player)) {
                return;
            }
            SkillData data = SkillAttachments.get(player);

            // rogue_vanish: brief invisibility + speed burst when hit, on a cooldown.
            if (data.has(Skills.ROGUE_VANISH) && damageTaken > 0) {
                int now = player.level().getServer().getTickCount();
                // ready() starts the cooldown itself when it returns true; 1800 ticks is 90
                // seconds.
                if (ready(VANISH_READY_AT, player, now, VANISH_COOLDOWN)) {
                    player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY,
                            80, 0, true, false, true)); // 4s
                    player.addEffect(new MobEffectInstance(MobEffects.SPEED,
                            80, 1, true, false, true));
                    player.sendSystemMessage(Component.translatable("message.galrilix_skilltree.vanish"));
                }
            }

            // thorns: flat damage back at the direct attacker.
            double thorns = SkillLogic.valueOf(data, Skills.THORNS);
            // With no thorns value this returns early; nothing in this handler should be placed
            // after this point.
            if (thorns <= 0.0) {
                return;
            }
            Entity attacker = source.getDirectEntity();
            // Only a living direct attacker is hit back, so projectiles deal nothing and
            // self-inflicted hits are skipped.
            if (attacker instanceof LivingEntity living && living != player) {
                living.hurtServer(player.level(), player.damageSources().thorns(player), (float) thorns);
            }
        });
    }

    // --- ticking: point awarding + passive effects --------------------------

    private static void registerTicking() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int tick = server.getTickCount();

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Clear this tick's swing bonus so it only ever applies to a single
                // swing. Deliberately NOT gated by the every-20-ticks guard below.
                setSwingBonus(player, 0.0);

                // The points sweep and passives run only on ticks divisible by 20. Passive effects
                // last 40 ticks, so refreshing every 20 keeps them unbroken and lets them lapse
                // within a second or two once the condition ends.
                if (tick % 20 != 0) {
                    continue; // once a second is plenty for everything below
                }
                awardPoints(player);
                tickPassives(player, tick);
            }
        });
    }

    private static void awardPoints(ServerPlayer player) {
        SkillData data = SkillAttachments.get(player);
        int level = player.experienceLevel;
        if (level <= data.xpWatermark()) {
            return;
        }
        // One point per level above the watermark. For example, level 12 against watermark 10
        // gives 2 points, and the watermark moves to 12. Levels lost and regained below the
        // watermark never pay again.
        int gained = (level - data.xpWatermark()) * SkillTreeMod.POINTS_PER_LEVEL;
        SkillAttachments.set(player, data.withPoints(data.points() + gained)
                .withXpWatermark(level));
        // The singular key is used only when exactly one point was gained.
        player.sendSystemMessage(Component.translatable(gained == 1
                        ? "message.galrilix_skilltree.points_gained"
                        : "message.galrilix_skilltree.points_gained_plural", gained),
                true); // overlay line, not a chat message
    }

    private static void tickPassives(ServerPlayer player, int tick) {
        SkillData data = SkillAttachments.get(player);

        if (data.has(Skills.MASTER_MINER) && player.getMainHandItem().is(ItemTags.PICKAXES)) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 0, true, false, true));
        }

        // ranger_hawkeye: speed while wielding a bow or crossbow.
        if (data.has(Skills.RANGER_HAWKEYE) && isRanged(player.getMainHandItem())) {
            player.addEffect(new MobEffectInstance(MobEffects.SPEED, 40, 0, true, false, true));
        }

        // warrior_last_stand: a Resistance II window while under 30% health.
        if (data.has(Skills.WARRIOR_LAST_STAND) && player.getHealth() < player.getMaxHealth() * 0.3f
                && ready(LAST_STAND_READY_AT, player, tick, LAST_STAND_COOLDOWN)) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE,
                    120, 1, true, false, true));
        }

        // mage_manaflow: Regeneration while below half health.
        if (data.has(Skills.MAGE_MANAFLOW) && player.getHealth() < player.getMaxHealth() * 0.5f
                && ready(MANAFLOW_READY_AT, player, tick, MANAFLOW_COOLDOWN)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    80, 1, true, false, true));
        }

        // engineer_overclock: while holding a tool.
        if (data.has(Skills.ENGINEER_OVERCLOCK) && isTool(player.getMainHandItem())) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 0, true, false, true));
        }
        // miner_motherlode: haste II anywhere below y=0.
        if (data.has(Skills.MINER_MOTHERLODE) && player.blockPosition().getY() < 0) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, 40, 1, true, false, true));
        }
        // farmer_harvest: regeneration while well fed.
        if (data.has(Skills.FARMER_HARVEST) && player.getFoodData().getFoodLevel() >= HARVEST_FOOD) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, false, true));
        }
        // farmer_well_fed: regeneration below half health, length scaled per level,
        //  on a cooldown.
        int wellFedLevel = SkillLogic.effectiveLevel(data, Skills.FARMER_WELL_FED);
        if (wellFedLevel > 0 && player.getHealth() < player.getMaxHealth() * 0.5f
                && ready(WELL_FED_READY_AT, player, tick, WELL_FED_COOLDOWN)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    (int) (Skills.FARMER_WELL_FED.perLevel() * wellFedLevel
                            * 20), 0, true, false, true));
        }
        // alchemist_elixir: a short regen + absorption window below half health,
        //  on a cooldown.
        if (data.has(Skills.ALCHEMIST_ELIXIR) && player.getHealth() < player.getMaxHealth() * 0.5f
                && ready(ELIXIR_READY_AT, player, tick, ELIXIR_COOLDOWN)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    100, 1, true, false, true)); // 5s
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,
                    400, 1, true, false, true));
        }
        // alchemist: a steady regeneration trickle below half health, length scaled
        //  per level, on a cooldown.
        int alchemistLevel = SkillLogic.effectiveLevel(data, Skills.ALCHEMIST);
        if (alchemistLevel > 0 && player.getHealth() < player.getMaxHealth() * 0.5f) {
            // The same gate as ready(), written inline: the cooldown starts only when the pulse is
            // applied.
            int readyAt = ALCHEMIST_READY_AT.getOrDefault(player.getUUID(), 0);
            if (tick >= readyAt) {
                ALCHEMIST_READY_AT.put(player.getUUID(), tick + ALCHEMIST_COOLDOWN);
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                        (int) (Skills.ALCHEMIST.perLevel() * alchemistLevel
                                * 20), 0, true, false, true));
            }
        }
    }

    // --- helpers -----------------------------------------------------------

    private static double chance(SkillData data, Skill skill) {
        return SkillLogic.valueOf(data, skill);
    }

    private static boolean isTool(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES) || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES);
    }

    /** ranger_hawkeye's gate: wielding a bow or crossbow. */
    private static boolean isRanged(ItemStack stack) {
        return stack.is(Items.BOW) || stack.is(Items.CROSSBOW);
    }

    /** Cooldown gate shared by the per-skill reaction timers. */
    private static boolean ready(Map<UUID, Integer> slots, ServerPlayer player,
                                 int tick, int cooldown) {
        // A true result also records the next ready tick, so callers must test this only after all
        // their other conditions.
        if (tick < slots.getOrDefault(player.getUUID(), 0)) {
            return false;
        }
        slots.put(player.getUUID(), tick + cooldown);
        return true;
    }

    /** Drop all per-player in-memory state (bounds leaks on leave). */
    public static void forget(UUID playerId) {
        // Every cooldown map must be listed here, or its entries stay for players who have left.
        UNYIELDING_READY_AT.remove(playerId);
        ALCHEMIST_READY_AT.remove(playerId);
        LAST_STAND_READY_AT.remove(playerId);
        VANISH_READY_AT.remove(playerId);
        MANAFLOW_READY_AT.remove(playerId);
        WELL_FED_READY_AT.remove(playerId);
        ELIXIR_READY_AT.remove(playerId);
    }

}
