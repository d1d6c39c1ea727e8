/*
 * Each test builds SkillData by hand and checks what canSpend, costOf, buy, respec or the two
 * codecs make of it; no state is shared between tests, and "" as canSpend's class argument stands
 * for a player with no class.
 */
package com.galrilix.skilltree.skill;

import static com.galrilix.skilltree.skill.SkillLogic.canSpend;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrilix.skilltree.data.SkillData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on: unlocking, what a respec returns, and the data's codecs. */
class SkillRulesTest {

    /** A build with points to spare, so only the unlock rules decide. */
    private static SkillData build(Map<String, Integer> levels) {
        return new SkillData(levels, 9, 0, 0);
    }

    @Test
    void capstoneNeedsEightLongArmLevelsAndRingLevelsNeverCount() {
        Map<String, Integer> levels = new HashMap<>(Map.of("fortune_finder", 5, "mining_speed", 5,
                "deeper_veins", 5, "iron_sense", 5, "efficient_miner", 1, "resourceful", 1, "prospector", 1, "unbreaking", 4));
        assertFalse(canSpend(build(levels), Skills.MASTER_MINER, ""));
        // Only unbreaking changes, from 4 to 5, so that single level is what lets the capstone be
        // bought.
        levels.put("unbreaking", 5);
        assertTrue(canSpend(build(levels), Skills.MASTER_MINER, ""));

        Map<String, Integer> arm = new HashMap<>(Map.of("warrior_bulwark", 2, "warrior_iron_grip", 2,
                "warrior_bloodied", 2, "warrior_rampart", 1));
        // The four warrior levels sum to 2+2+2+1 = 7 and are refused; raising rampart to 2 makes
        // 8, which is allowed.
        assertFalse(canSpend(build(arm), Skills.WARRIOR_LAST_STAND, "warrior"));
        arm.put("warrior_rampart", 2);
        assertTrue(canSpend(build(arm), Skills.WARRIOR_LAST_STAND, "warrior"));
    }

    @Test
    void ringFarNodeOpensFromEitherSideOnly() {
        // A maxed fortune_finder does not open iron_sense, while one level in mining_speed or in
        // deeper_veins does.
        assertFalse(canSpend(build(Map.of("fortune_finder", 5)), Skills.IRON_SENSE, ""));
        assertTrue(canSpend(build(Map.of("mining_speed", 1)), Skills.IRON_SENSE, ""));
        assertTrue(canSpend(build(Map.of("deeper_veins", 1)), Skills.IRON_SENSE, ""));
    }

    @Test
    void classArmIsShutToOtherClassesAndTheClassless() {
        // civilian is refused just like another class or no class, so only the arm's own class may
        // spend.
        for (String other : List.of("rogue", "civilian", "")) {
            assertFalse(canSpend(build(Map.of()), Skills.WARRIOR_BULWARK, other), other);
        }
        assertTrue(canSpend(build(Map.of()), Skills.WARRIOR_BULWARK, "warrior"));
    }

    @Test
    void respecReturnsWhatWasPaidNotTodaysPrice() {
        SkillData start = new SkillData(Map.of(), 3, 9, 0);
        // Starting with 3 points and ending with 1 means the warrior price of this level was 2.
        SkillData bought = start.buy(Skills.EFFICIENT_MINER, SkillLogic.costOf(Skills.EFFICIENT_MINER, "warrior"));
        assertEquals(1, bought.points());
        // Now a rogue, for whom the level would cost 1.
        assertEquals(1, SkillLogic.costOf(Skills.EFFICIENT_MINER, "rogue"));
        // Equality with start means respec gives back all 3 points and zeroes paid, refunding the
        // 2 paid rather than the rogue price of 1.
        assertEquals(start, bought.respec());
    }

    @Test
    void codecsKeepEveryFieldAndDropUnknownIdsAndOverCapLevels() {
        SkillData data = new SkillData(Map.of("sharp_strikes", 2, "warlord", 1), 4, 7, 5);
        assertEquals(data, SkillData.CODEC.decode(SkillData.CODEC.encode(data)));
        // A map tree with no paid key decodes with paid 0; the unknown id is dropped and level 9
        // comes back as 5.
        SkillData saved = SkillData.CODEC.decode(Map.of(
                "levels", Map.of("sharp_strikes", 9, "gone", 3), "points", 2, "last_xp_level", 6));
        assertEquals(Map.of("sharp_strikes", 5), saved.levels());
        assertEquals(List.of(2, 6, 0), List.of(saved.points(), saved.xpWatermark(), saved.paid()));

        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        SkillData.STREAM_CODEC.encode(out, data);
        assertEquals(data, SkillData.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(out.toByteArray())));
        // Wire layout: an entry count, each id with its level, then points, watermark and paid,
        // all varints but the ids; the unknown "gone" entry is skipped while the rest still
        // decode.
        RegistryFriendlyByteBuf raw = new RegistryFriendlyByteBuf();
        raw.writeVarInt(2);
        raw.writeUtf("gone");
        raw.writeVarInt(3);
        raw.writeUtf("warlord");
        raw.writeVarInt(4);
        raw.writeVarInt(1);
        raw.writeVarInt(2);
        raw.writeVarInt(3);
        SkillData sent = SkillData.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(raw.toByteArray()));
        assertEquals(Map.of("warlord", 1), sent.levels());
        assertEquals(List.of(1, 2, 3), List.of(sent.points(), sent.xpWatermark(), sent.paid()));
    }
}
