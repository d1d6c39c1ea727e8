/*
 * Exercises the server side of the skill tree by typing console lines, sending client payloads
 * through the networking API and ticking, then reading the player's SkillData, attributes and the
 * lines the game showed. Each of type, send and sweep saves the count of shown lines in mark
 * before acting, and since returns only what came after it, so each check sees just the output of
 * the last step. Commands and payloads take effect on the next tick, which is why each helper ends
 * by ticking. The checks cover earning points, spending, respec, the summary, the level-two
 * commands, class changes, attribute effects and saving.
 */
package com.galrilix.skilltree.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.minecraft.world.entity.ai.attributes.Attributes.*;

import com.galrilix.core.data.ClassAttachments;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.net.SkillPayloads.Respec;
import com.galrilix.skilltree.net.SkillPayloads.SpendPoint;
import com.galrilix.skilltree.skill.SkillBranch;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server jobs of issue 3, driven as the game does: typed commands, client payloads, ticks. */
class ServerJobsTest {

    @TempDir
    Path dir;
    ServerPlayer player;
    int mark;

    @BeforeEach
    void start() {
        Main.runDir = dir;
        player = Main.start();
    }

    @AfterEach
    void stop() {
        Main.stop();
    }

    /** Console lines as the player types them, run on the next tick. */
    private void type(String... lines) {
        mark = Main.shown().size();
        for (String line : lines) Main.handle(line);
        Main.tick();
    }

    /** Payloads as the client sends them, handled on the next tick. */
    private void send(CustomPacketPayload... payloads) {
        mark = Main.shown().size();
        for (CustomPacketPayload payload : payloads) ClientPlayNetworking.send(payload);
        Main.tick();
    }

    /** Ticks up to the next once-a-second sweep. */
    private void sweep() {
        mark = Main.shown().size();
        // The do-while always ticks at least once, so already standing on a multiple of 20 waits
        // for the next sweep, not this one.
        do Main.tick(); while (Main.server.getTickCount() % 20 != 0);
    }

    private List<String> since() {
        List<String> all = Main.shown();
        return all.subList(mark, all.size());
    }

    /** The chat line of a key, written without its galrilix_skilltree namespace (e.g. message.respec). */
    private static String chat(String key, Object... args) {
        // Only the first dot gets the namespace, for example "message.respec" becomes
        // "message.galrilix_skilltree.respec".
        return "[CHAT] " + Component.translatable(key.replaceFirst("\\.", ".galrilix_skilltree."), args).getString();
    }

    private SkillData data() {
        return SkillAttachments.get(player);
    }

    private double value(Holder<Attribute> attribute) {
        return player.getAttribute(attribute).getValue();
    }

    private static void assertRed(ServerPlayer to, String line) {
        // Checks the last message that player received, both its text and that it is red.
        Component last = to.received.getLast();
        assertEquals(line, "[CHAT] " + last.getString());
        assertEquals(ChatFormatting.RED.getColor(), last.colour());
    }

    @Test
    void levelsAboveTheWatermarkEarnOnePointEachOnTheSweep() {
        type("/xp add @s 3 levels");
        // From a watermark of 0, reaching level 3 earns 3 points, reported in one plural action
        // bar line.
        sweep();
        assertEquals(3, data().points());
        assertEquals(List.of("[ACTION BAR] " + Component.translatable(
                "message.galrilix_skilltree.points_gained_plural", 3).getString()), since());
        // Dropping to level 1 and climbing back to 4 earns only for level 4, the one above the
        // watermark of 3.
        player.giveExperienceLevels(-2);
        sweep();
        player.giveExperienceLevels(3);
        sweep();
        assertEquals(4, data().points());
        assertEquals(4, data().xpWatermark());
        assertEquals(List.of("[ACTION BAR] " + Component.translatable(
                "message.galrilix_skilltree.points_gained", 1).getString()), since());
    }

    @Test
    void spendPointBuysOneLevelAtTheClassPriceAndRefusalsChangeNothing() {
        type("/class select warrior");
        SkillAttachments.set(player, SkillData.EMPTY.withPoints(3));
        send(new SpendPoint("efficient_miner"));
        SkillData bought = data();
        // Arguments read as levels, points, watermark, paid: 3 points minus the warrior's mining
        // price of 2 leaves 1, with 2 paid.
        assertEquals(new SkillData(Map.of("efficient_miner", 1), 1, 0, 2), bought);
        assertEquals(1.0, value(MINING_EFFICIENCY));
        // Too dear for 1 point (a warrior pays 2 in mining), locked, unknown.
        send(new SpendPoint("efficient_miner"), new SpendPoint("weapon_mastery"), new SpendPoint("no_such_skill"));
        assertEquals(bought, data());
        // Sharp Strikes is at 5 here, so a fifth point buys nothing even with 4 points in hand.
        SkillData capped = new SkillData(Map.of("sharp_strikes", 5), 4, 0, 5);
        SkillAttachments.set(player, capped);
        send(new SpendPoint("sharp_strikes"));
        assertEquals(capped, data());
    }

    @Test
    void respecByPayloadOrCommandRefundsForFiftyLevelsAndRefusesInRed() {
        SkillAttachments.set(player, new SkillData(Map.of("sharp_strikes", 1), 2, 60, 1));
        // Buying the second level of Sharp Strikes brings attack damage to 3.0, against 1.0 once
        // everything is refunded below.
        send(new SpendPoint("sharp_strikes"));
        SkillData build = data();
        assertEquals(3.0, value(ATTACK_DAMAGE));
        type("/skilltree respec");
        // The player has 0 levels against the 50 needed, so the refusal changes nothing.
        assertRed(player, chat("message.respec_cost", 50, 0));
        assertEquals(build, data());

        player.giveExperienceLevels(60);
        send(new Respec());
        // The 1 point left after the spend plus the 2 paid comes to 3; paid falls to 0 and the
        // watermark keeps 60.
        assertEquals(new SkillData(Map.of(), 3, 60, 0), data());
        // 60 levels minus the 50 the respec costs leaves 10.
        assertEquals(10, player.experienceLevel);
        assertEquals(1.0, value(ATTACK_DAMAGE));
        assertEquals(List.of(chat("message.respec", 2, 50)), since());

        type("/skilltree respec");
        // With nothing spent the second respec is refused and takes no levels.
        assertRed(player, chat("message.respec_empty"));
        assertEquals(new SkillData(Map.of(), 3, 60, 0), data());
        assertEquals(10, player.experienceLevel);
    }

    @Test
    void summaryShowsPointsEachBaseBranchAndTheClassArmUnderTheClassName() {
        SkillAttachments.set(player, new SkillData(
                Map.of("efficient_miner", 1, "sharp_strikes", 2, "warrior_bulwark", 3), 4, 0, 6));
        List<String> lines = new ArrayList<>(List.of(chat("command.summary.header"), chat("command.summary.points", 4, 6)));
        // Levels spent per base branch, by ordinal: Efficient Miner's 1 and Sharp Strikes' 2; the
        // Warrior Bulwark levels do not count in any base branch.
        int[] spent = {1, 2, 0, 0};
        for (SkillBranch branch : SkillBranch.BASE) {
            lines.add(chat("command.summary.branch", Component.translatable(branch.translationKey()), spent[branch.ordinal()]));
        }
        type("/skilltree");
        assertEquals(lines, since());

        type("/class select warrior");
        type("/skilltree");
        // The class arm's line is added after the base branches only once a class is chosen.
        lines.add(chat("command.summary.branch", Component.translatable("class.galrilix.warrior.name"), 3));
        assertEquals(lines, since());
    }

    @Test
    void grantAndResetAreForLevelTwoClampAtZeroAndReportToTheSender() {
        SkillData build = new SkillData(Map.of("sharp_strikes", 2), 3, 0, 2);
        SkillAttachments.set(player, build);
        // A permission level 0 guest gets both commands refused in red, exactly two messages, and
        // no data changes.
        ServerPlayer guest = Main.server.placeNewPlayer("Guest", 0);
        Main.server.runCommand(guest, "skilltree grant @s 5");
        assertEquals(ChatFormatting.RED.getColor(), guest.received.getLast().colour());
        Main.server.runCommand(guest, "skilltree reset Player");
        assertEquals(ChatFormatting.RED.getColor(), guest.received.getLast().colour());
        assertEquals(2, guest.received.size());
        assertEquals(SkillData.EMPTY, SkillAttachments.get(guest));
        assertEquals(build, data());

        type("/skilltree grant @s -5");
        // Granting -5 to 3 points stops at 0; the report gives the amount and 1 player.
        assertEquals(build.withPoints(0), data());
        assertEquals(List.of(chat("command.granted", -5, 1)), since());
        type("/skilltree grant Guest 4");
        assertEquals(4, SkillAttachments.get(guest).points());
        assertEquals(List.of(chat("command.granted", 4, 1)), since());

        player.giveExperienceLevels(7);
        type("/skilltree reset @a");
        // Reset empties the build but sets the watermark to the current level 7, so those levels
        // do not earn points again.
        assertEquals(SkillData.EMPTY.withXpWatermark(7), data());
        assertEquals(SkillData.EMPTY, SkillAttachments.get(guest));
        assertEquals(List.of(chat("command.reset", 2)), since());
        // The guest's message count is still 2, so reset tells only the sender.
        assertEquals(2, guest.received.size());
    }

    @Test
    void classChangeRefundsTheOldArmAndDropsItsEffects() {
        type("/class select warrior");
        SkillAttachments.set(player, new SkillData(Map.of("warrior_bulwark", 1, "sharp_strikes", 1), 1, 0, 2));
        send(new SpendPoint("warrior_bulwark"));
        // Two levels of Warrior Bulwark give an armor value of 2.0.
        assertEquals(2.0, value(ARMOR));
        type("/class select rogue");
        // Leaving the warrior refunds its arm for 2 points and drops it, keeping Sharp Strikes and
        // 1 paid.
        assertEquals(new SkillData(Map.of("sharp_strikes", 1), 2, 0, 1), data());
        assertEquals(0.0, value(ARMOR));
        assertEquals(2.0, value(ATTACK_DAMAGE));
        assertTrue(since().contains(chat("message.class_refund", 2)), since().toString());
    }

    @Test
    void effectsHoldExactlyTheirModifierWithoutStackingAndHealthFollowsALoweredMax() {
        List<Holder<Attribute>> others = List.of(ARMOR, ARMOR_TOUGHNESS, ATTACK_DAMAGE, ATTACK_SPEED,
                BLOCK_BREAK_SPEED, BLOCK_INTERACTION_RANGE, BURNING_TIME, KNOCKBACK_RESISTANCE, LUCK,
                MAX_ABSORPTION, MINING_EFFICIENCY, MOVEMENT_SPEED, SAFE_FALL_DISTANCE);
        // Values taken before any skill is applied, for the no-stacking check below.
        List<Double> fresh = others.stream().map(this::value).toList();
        player.giveExperienceLevels(50);
        SkillAttachments.set(player, new SkillData(
                Map.of("enchanter", 5, "trader", 2, "far_guide", 1, "vitality", 2), 2, 50, 10));
        // Two changes, two reapplies; Jack of All Trades adds a level to every taken skill.
        send(new SpendPoint("jack_of_all_trades"), new SpendPoint("trader"));
        // Vitality's 2 levels plus Jack of All Trades' extra one make 3, adding 6 health to 20.
        assertEquals(26.0, player.getMaxHealth());
        // Far Guide's 1 level plus the extra one make 2 levels of 0.75 on a base of 3.0.
        assertEquals(3.0 + 0.75 * 2, value(ENTITY_INTERACTION_RANGE), 1e-9);
        // Every other attribute equals its fresh value, so the two reapplies stacked nothing and
        // no skill left a modifier behind.
        assertEquals(fresh, others.stream().map(this::value).toList());

        // Health is full at 26 when the respec lowers the maximum, so it must drop to 20 with it.
        player.setHealth(26);
        send(new Respec());
        assertEquals(20.0, player.getMaxHealth());
        assertEquals(20.0, player.getHealth());
        assertEquals(3.0, value(ENTITY_INTERACTION_RANGE));
    }

    @Test
    void skillsAndClassSurviveLeavingAndReachTheClient() {
        type("/class select mage");
        SkillData build = new SkillData(Map.of("sharp_strikes", 1, "mage_ward", 2), 4, 7, 4);
        SkillAttachments.set(player, build);
        // One tick carries both attachments to the client player.
        Main.tick();
        assertEquals(build, SkillAttachments.get(Minecraft.getInstance().player));
        assertEquals("mage", ClassAttachments.get(Minecraft.getInstance().player).classId());

        // Stopping and starting again over the same run folder reloads the saved player.
        Main.stop();
        player = Main.start();
        assertEquals(build, data());
        assertEquals("mage", ClassAttachments.get(player).classId());
        // The absorption modifier is applied again on join, not only kept in the data.
        assertEquals(4.0, value(MAX_ABSORPTION));
        Main.tick();
        assertEquals(build, SkillAttachments.get(Minecraft.getInstance().player));
        assertEquals("mage", ClassAttachments.get(Minecraft.getInstance().player).classId());
    }
}
