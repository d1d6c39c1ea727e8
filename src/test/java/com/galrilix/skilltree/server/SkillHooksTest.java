/*
 * Fires gameplay hooks on a running server player (block breaks, attacks, incoming damage, ticks,
 * rejoining and respawning) and checks drops, health, experience and potion effects. build
 * replaces both the class and the whole SkillData, so each section starts from only the listed
 * skills, and drops both collects and removes item entities, so each call sees only the latest
 * break or kill. Random outcomes are fixed by seeding the level or player random right before the
 * action. Timed effects are checked on the once-a-second sweep, with fx showing an effect as
 * duration x amplifier.
 */
package com.galrilix.skilltree.server;

import static net.minecraft.world.effect.MobEffects.*;
import static net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE;
import static org.junit.jupiter.api.Assertions.*;

import com.galrilix.core.data.ClassAttachments;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gameplay hooks of issue 4, fired by the stand-in host: block breaks, attacks, hits, ticks, join and respawn. */
class SkillHooksTest {

    @TempDir
    Path dir;
    ServerPlayer p;
    ServerLevel l;

    @BeforeEach
    void start() {
        Main.runDir = dir;
        p = Main.start();
        l = Main.server.overworld();
    }

    @AfterEach
    void stop() {
        Main.stop();
    }

    /** The class, then each listed skill at 5 (capstones are capped at 1). */
    private void build(String cls, String ids) {
        ClassAttachments.set(p, cls);
        Map<String, Integer> levels = new HashMap<>();
        for (String id : ids.split(" ")) levels.put(id, 5);
        // Points, watermark and paid are all 0, so nothing is bought or earned during the checks.
        SkillAttachments.set(p, new SkillData(levels, 0, 0, 0));
    }

    /** Items dropped since the last call, taken out of the level. */
    private List<Item> drops() {
        List<Item> items = new ArrayList<>();
        for (Entity e : l.getEntities()) {
            if (e instanceof ItemEntity item) {
                items.add(item.getItem().getItem());
                // Removing each item entity keeps it out of the next call's list.
                l.removeEntity(e);
            }
        }
        return items;
    }

    private List<Item> mine(Block block, int y, long seed) {
        BlockPos pos = new BlockPos(0, y, 0);
        l.setBlock(pos, block.defaultBlockState());
        // Seeding just before the break makes the draws the skills take fixed.
        l.getRandom().setSeed(seed);
        p.breakBlock(pos);
        return drops();
    }

    private Mob mob(float health) {
        Mob mob = new Mob(l);
        l.addFreshEntity(mob);
        mob.setHealth(health);
        return mob;
    }

    /** An effect as "duration x amplifier", or "-". */
    private String fx(Holder<MobEffect> effect) {
        MobEffectInstance e = p.getEffect(effect);
        return e == null ? "-" : e.getDuration() + "x" + e.getAmplifier();
    }

    /** Ticks up to and through the next once-a-second sweep. */
    private void sweep() {
        // Always ticks at least once, stopping on the first tick count divisible by 20.
        do Main.tick(); while (Main.server.getTickCount() % 20 != 0);
    }

    /** Ticks from this sweep until the effect is given afresh, -1 if not within 1800. */
    private int again(Holder<MobEffect> effect, String full) {
        int from = Main.server.getTickCount();
        // At most 90 sweeps of 20 ticks, which is the 1800-tick limit.
        for (int i = 0; i < 90; i++) {
            sweep();
            // The elapsed ticks are counted from the sweep where the effect last showed its full
            // value until it shows it again.
            if (fx(effect).equals(full)) return Main.server.getTickCount() - from;
        }
        return -1;
    }

    private static String chat(String key) {
        return "[CHAT] " + Component.translatable("message.galrilix_skilltree." + key).getString();
    }

    private static String last() {
        List<String> shown = Main.shown();
        return shown.get(shown.size() - 1);
    }

    @Test
    void mining() {
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        pick.setDamageValue(10);
        p.setMainHandItem(pick);
        // Nothing spent: the plain drop, no experience, no wear spared, no random draw.
        assertEquals(List.of(Items.RAW_IRON), mine(Blocks.IRON_ORE, 5, 1024));
        // The level random's next value equals the first one from a fresh Random(1024), so the
        // plain break consumed no draw.
        assertEquals(new Random(1024).nextDouble(), l.getRandom().nextDouble());
        assertEquals(0, p.totalExperience);
        // With Jack of All Trades: iron sense .36 + vein sense .30, plus deeper veins .60 below y 0.
        build("miner", "iron_sense miner_veinsense deeper_veins resourceful jack_of_all_trades");
        // 0.36 + 0.30 = 0.66 beats the 0.639 draw, so the drop doubles; 0.731 below does not,
        // while at y -5 the extra 0.60 makes 1.26 and doubles.
        assertEquals(List.of(Items.RAW_IRON, Items.RAW_IRON), mine(Blocks.IRON_ORE, 5, 1024)); // draw .639
        assertEquals(List.of(Items.RAW_IRON), mine(Blocks.IRON_ORE, 5, 4)); // draw .731
        assertEquals(List.of(Items.RAW_IRON, Items.RAW_IRON), mine(Blocks.DEEPSLATE_IRON_ORE, -5, 4));
        assertEquals(18, p.totalExperience);
        // By hand or in creative mode the ore drops nothing, so there is nothing to double.
        p.setMainHandItem(ItemStack.EMPTY);
        assertEquals(List.of(), mine(Blocks.DEEPSLATE_IRON_ORE, -5, 4));
        p.setMainHandItem(pick);
        p.creative = true;
        assertEquals(List.of(), mine(Blocks.DEEPSLATE_IRON_ORE, -5, 4));
        p.creative = false;
        // Farmer .60 + green thumb .48; lumberjack .60.
        build("farmer", "farmer farmer_green_thumb lumberjack jack_of_all_trades");
        // 0.60 + 0.48 = 1.08 beats the 0.731 draw; for the log 0.60 beats 0.593.
        assertEquals(List.of(Items.WHEAT, Items.WHEAT), mine(Blocks.WHEAT, 5, 4)); // draw .731
        assertEquals(List.of(Items.OAK_LOG, Items.OAK_LOG), mine(Blocks.OAK_LOG, 5, 1537)); // draw .593
        // With no wear-sparing skill in this build the pickaxe's damage stays at 10.
        assertEquals(10, pick.getDamageValue());
        // Prospector .24 (draw .098, then find 1 of 6); unbreaking .60 + salvage .60 (draw .721).
        build("engineer", "prospector unbreaking engineer_salvage jack_of_all_trades");
        assertEquals(List.of(Items.COBBLESTONE, Items.RAW_COPPER), mine(Blocks.STONE, 5, 4098));
        // 0.60 + 0.60 = 1.20 beats the 0.721 draw, and the damage value ends at 9, one below where
        // it started.
        assertEquals(9, pick.getDamageValue());
    }

    @Test
    void combat() {
        build("warrior", "critical_hit berserker execute warrior_bloodied duelist");
        // 8 of 20 health is 60% missing, the share Berserker uses.
        p.setHealth(8);
        p.getRandom().setSeed(4098); // crit draw .098 < .25
        Mob mob = mob(5);
        p.attack(mob);
        // 1 x (1 + .5 crit + .6 berserker at 60% missing + .75 execute + .15 bloodied)
        assertEquals(2, mob.getHealth(), 1e-4);
        // Attack damage is raised to 3 only around the hit and is back to 1 after one tick.
        assertEquals(3, p.getAttributeValue(ATTACK_DAMAGE), 1e-4);
        assertEquals("100x0", fx(SPEED));
        Main.tick();
        assertEquals(1, p.getAttributeValue(ATTACK_DAMAGE));
        build("rogue", "rogue_ambush");
        p.setCrouching(true);
        mob = mob(20);
        p.attack(mob);
        // The crouching hit takes 1.75 off 20.
        assertEquals(18.25, mob.getHealth(), 1e-4);
        // Kills: bloodlust 2.5 health, enchanter 10 + arcane mind 5 experience, warlord's strength.
        build("mage", "bloodlust enchanter warlord mage_arcane_mind");
        p.setHealth(10);
        p.attack(mob(1));
        // 10 health plus Bloodlust's 2.5 gives 12.5.
        assertEquals(12.5, p.getHealth(), 1e-4);
        assertEquals(15, p.totalExperience);
        assertEquals("160x0", fx(STRENGTH));
        // The mage build's kill leaves no item behind.
        assertEquals(List.of(), drops());
        build("ranger", "trader ranger_tracker");
        l.getRandom().setSeed(4098); // .098 < .25 trader, .448 < .6 tracker
        p.attack(mob(1));
        assertEquals(List.of(Items.EMERALD, Items.ARROW), drops());
    }

    @Test
    void defense() {
        build("rogue", "unyielding thorns rogue_vanish");
        Mob mob = mob(20);
        DamageSource hit = p.damageSources().mobAttack(mob);
        p.hurtServer(l, hit, 4);
        // The mob struck for 4 takes 5 from Thorns, 20 to 15.
        assertEquals(15, mob.getHealth()); // thorns 5
        assertEquals(chat("vanish"), last());
        assertEquals("80x0", fx(INVISIBILITY));
        assertEquals("80x1", fx(SPEED));
        // Generic damage has no attacker, so Thorns does nothing.
        p.hurtServer(l, p.damageSources().generic(), 1);
        assertEquals(15, mob.getHealth());
        // 1799 ticks later Vanish is still cooling down and its 80-tick invisibility is long over;
        // one more tick reaches 1800 and it fires again, while Thorns takes the mob from 15 to 5
        // over the two hits.
        for (int i = 0; i < 1799; i++) Main.tick();
        p.hurtServer(l, hit, 1);
        assertEquals("-", fx(INVISIBILITY));
        Main.tick();
        p.hurtServer(l, hit, 1);
        assertEquals("80x0", fx(INVISIBILITY));
        assertEquals(5, mob.getHealth());
        // Absorption takes its share first, so a hit that it leaves short of the health is no save.
        p.setAbsorptionAmount(4);
        // The hit is health plus 1; absorption takes 4 of it, so health loses 3 less than it holds
        // and ends at 3.
        p.hurtServer(l, p.damageSources().generic(), p.getHealth() + 1);
        assertEquals(3, p.getHealth());
        assertEquals("-", fx(RESISTANCE));
        // A hit of the whole health is lethal: saved once, with no thorns (the hit never lands).
        p.hurtServer(l, hit, p.getHealth());
        assertEquals(1, p.getHealth());
        assertEquals("100x1", fx(RESISTANCE));
        assertEquals(chat("unyielding"), last());
        assertEquals(5, mob.getHealth());
        // Unyielding is now cooling down, so a 1 point hit at 1 health kills.
        p.hurtServer(l, hit, 1);
        assertEquals(0, p.getHealth());
    }

    @Test
    void timedPassives() {
        build("ranger", "master_miner ranger_hawkeye");
        p.setMainHandItem(new ItemStack(Items.BOW));
        sweep();
        // Hawkeye gives speed 40x0 while a bow is held, and the pickaxe skill gives no haste yet.
        assertEquals("40x0", fx(SPEED));
        assertEquals("-", fx(HASTE));
        p.setMainHandItem(new ItemStack(Items.IRON_PICKAXE));
        sweep();
        assertEquals("40x0", fx(HASTE));
        // The pickaxe now gives haste 40x0, and the ranger's speed is only ticking down, 20 lower
        // after one sweep.
        assertEquals("20x0", fx(SPEED));
        build("engineer", "engineer_overclock");
        p.setMainHandItem(new ItemStack(Items.IRON_HOE));
        sweep();
        assertEquals("40x0", fx(HASTE));
        p.setMainHandItem(new ItemStack(Items.BOW));
        sweep();
        // Without the hoe the haste is not renewed and has lost 20 ticks.
        assertEquals("20x0", fx(HASTE));
        build("miner", "miner_motherlode alchemist");
        p.setPos(0, -1, 0);
        p.setHealth(9);
        sweep();
        // Below y 0 the haste comes at amplifier 1, and Alchemist's regeneration starts at 9
        // health.
        assertEquals("40x1", fx(HASTE));
        assertEquals("200x0", fx(REGENERATION));
        assertEquals(300, again(REGENERATION, "200x0"));
        p.setPos(0, 0, 0);
        sweep();
        // At y 0 the haste is no longer renewed and falls to 20.
        assertEquals("20x1", fx(HASTE));
        // Below 30% and 50% of 20 health, strictly; regeneration rounds to whole heal intervals.
        build("warrior", "warrior_last_stand");
        p.setHealth(6);
        sweep();
        // 6 is exactly 30% of 20, not below it, so nothing is given; 5 is below it.
        assertEquals("-", fx(RESISTANCE));
        p.setHealth(5);
        sweep();
        assertEquals("120x1", fx(RESISTANCE));
        assertEquals(1200, again(RESISTANCE, "120x1"));
        build("mage", "mage_manaflow");
        p.setHealth(10);
        sweep();
        // 10 is exactly half of 20, so Manaflow waits for 9.
        assertEquals("-", fx(REGENERATION));
        p.setHealth(9);
        sweep();
        assertEquals("75x1", fx(REGENERATION));
        assertEquals(900, again(REGENERATION, "75x1"));
        build("farmer", "farmer_harvest farmer_well_fed");
        p.setHealth(20);
        p.getFoodData().setFoodLevel(18);
        sweep();
        assertEquals("50x0", fx(REGENERATION));
        // At food 18 the regeneration is renewed on every sweep, 20 ticks apart.
        assertEquals(20, again(REGENERATION, "50x0"));
        p.getFoodData().setFoodLevel(17);
        sweep();
        // At food 17 it is not renewed and has dropped from 50 to 30.
        assertEquals("30x0", fx(REGENERATION));
        p.setHealth(9);
        sweep();
        assertEquals("200x0", fx(REGENERATION));
        // At 9 health a longer regeneration comes every 400 ticks instead.
        assertEquals(400, again(REGENERATION, "200x0"));
        build("alchemist", "alchemist_elixir");
        sweep();
        assertEquals("100x1", fx(REGENERATION));
        assertEquals("400x1", fx(ABSORPTION));
        assertEquals(800, again(ABSORPTION, "400x1"));
    }

    @Test
    void joinRespawnLeave() {
        // Saved before the watermark and the paid ledger: 30 levels, 6 levels spent, paid 0.
        p.giveExperienceLevels(30);
        // A save made before the watermark and paid fields existed, with both at 0.
        SkillAttachments.set(p, new SkillData(Map.of("vitality", 5, "unyielding", 1), 2, 0, 0));
        Main.server.remove(p);
        p = Main.server.placeNewPlayer("Player", 4);
        SkillData data = new SkillData(Map.of("vitality", 5, "unyielding", 1), 2, 30, 6);
        // Joining fills the watermark with the current level 30 and paid with the 5 + 1 levels
        // held.
        assertEquals(data, SkillAttachments.get(p));
        // Five levels of Vitality add 10 to 20 health.
        assertEquals(30, p.getMaxHealth());
        sweep();
        // The sweep earns nothing, since the level equals the watermark.
        assertEquals(data, SkillAttachments.get(p));
        // Unyielding saves once; the next lethal hit kills, and the respawned player keeps the build.
        DamageSource hit = p.damageSources().generic();
        p.hurtServer(l, hit, 100);
        // The first lethal hit is saved, the second kills, and the server puts a new player object
        // in the list.
        p.hurtServer(l, hit, 100);
        ServerPlayer respawned = Main.server.getPlayerList().getPlayers().get(0);
        assertNotSame(p, respawned);
        assertEquals(data, SkillAttachments.get(respawned));
        assertEquals(30, respawned.getMaxHealth());
        // Leaving forgets the cooldown.
        Main.server.remove(respawned);
        p = Main.server.placeNewPlayer("Player", 4);
        p.hurtServer(l, hit, 100);
        // After leaving and joining again, the first lethal hit is saved once more at 1 health.
        assertEquals(1, p.getHealth());
    }
}
