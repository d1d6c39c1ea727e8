package com.galrilix.skilltree.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillBranch;
import com.galrilix.skilltree.skill.Skills;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Everything one player has put points into, plus the ledger that makes spending reversible.
 *
 * levels  - current level of each skill, keyed by skill id; only skills above 0 are stored.
 * points  - unspent points.
 * paid    - points spent this cycle. Respec hands these all back.
 */
public record SkillData(Map<String, Integer> levels, int points, int xpWatermark, int paid) {

    /**
     * All fields zero and no levels, the state a player has before spending anything.
     */
    public static final SkillData EMPTY = new SkillData(Map.of(), 0, 0, 0);

    /**
     * The "last_xp_level" key stores xpWatermark; renaming either breaks reading saved data.
     */
    public static final Codec<SkillData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("levels", Map.of()).forGetter(SkillData::levels),
            Codec.INT.optionalFieldOf("points", 0).forGetter(SkillData::points),
            Codec.INT.optionalFieldOf("last_xp_level", 0).forGetter(SkillData::xpWatermark),
            Codec.INT.optionalFieldOf("paid", 0).forGetter(SkillData::paid)
    ).apply(i, SkillData::new));

    /**
     * Wire layout: entry count, then id and level pairs, then points, xpWatermark and paid, read
     * back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillData> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                buf.writeVarInt(d.levels().size());
                for (var e : d.levels().entrySet()) {
                    buf.writeUtf(e.getKey());
                    buf.writeVarInt(e.getValue());
                }
                buf.writeVarInt(d.points());
                buf.writeVarInt(d.xpWatermark());
                buf.writeVarInt(d.paid());
            },
            buf -> {
                int n = buf.readVarInt();
                // Sized to at least 16 so a small or zero count still gets the default capacity.
                Map<String, Integer> levels = new LinkedHashMap<>(Math.max(16, n));
                for (int i = 0; i < n; i++) {
                    String id = buf.readUtf();
                    int level = buf.readVarInt();
                    levels.put(id, level);
                }
                // Arguments are evaluated left to right, matching the write order points,
                // xpWatermark, paid.
                return new SkillData(levels, buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
            }
    );

    /**
     * Every instance, decoded or built by a write, passes through here, so the rules below always
     * hold.
     */
    public SkillData {
        Map<String, Integer> cleaned = new LinkedHashMap<>();
        for (var entry : levels.entrySet()) {
            Skill skill = Skills.byId(entry.getKey());
            Integer level = entry.getValue();
            // Drop unknown skills, missing levels and levels of zero or less; cap at the skill's max.
            if (skill != null && level != null && level > 0) {
                // Stored under skill.id() from the lookup, e.g. level 7 on a skill with max 5 is
                // stored as 5.
                cleaned.put(skill.id(), Math.min(level, skill.maxLevel()));
            }
        }
        // The stored map is immutable; writes copy it into a new map first.
        levels = Map.copyOf(cleaned);
        // Negative values are clamped to 0, e.g. buying with cost above points leaves 0 points.
        points = Math.max(0, points);
        xpWatermark = Math.max(0, xpWatermark);
        paid = Math.max(0, paid);
    }

    // --- reads ----------------------------------------------------------------------------------

    public int levelOf(Skill skill) {
        // Skills with no entry count as level 0.
        return levels.getOrDefault(skill.id(), 0);
    }

    public boolean has(Skill skill) {
        return levelOf(skill) > 0;
    }

    /** Points you have put into a branch. */
    public int spentIn(SkillBranch branch) {
        int total = 0;
        for (Skill skill : Skills.of(branch)) total += levelOf(skill);
        return total;
    }

    public int totalSpent() {
        int total = 0;
        // Sums levels, not points paid, so it matches paid only while each level costs one point.
        for (int level : levels.values()) total += level;
        return total;
    }

    // --- writes: every one returns a new record --------------------------------------------------

    public SkillData withLevel(Skill skill, int level) {
        Map<String, Integer> next = new HashMap<>(levels);
        // A level of 0 or less removes the entry, matching the rule that only levels above 0 are
        // stored.
        if (level <= 0) {
            next.remove(skill.id());
        } else {
            next.put(skill.id(), level);
        }
        return new SkillData(next, points, xpWatermark, paid);
    }

    public SkillData withPoints(int newPoints) {
        return new SkillData(levels, newPoints, xpWatermark, paid);
    }

    public SkillData withXpWatermark(int level) {
        return new SkillData(levels, points, level, paid);
    }

    public SkillData withPaid(int newPaid) {
        return new SkillData(levels, points, xpWatermark, newPaid);
    }

    /** Buys a level: spends {@code cost} points and records what was paid, in one step. */
    public SkillData buy(Skill skill, int cost) {
        // Points drop and paid rises by the same cost, so respec can return exactly this amount.
        return new SkillData(bumped(skill), points - cost, xpWatermark, paid + cost);
    }

    private Map<String, Integer> bumped(Skill skill) {
        Map<String, Integer> next = new HashMap<>(levels);
        // The constructor caps the new level at the skill's max, so buying at max keeps the level.
        next.put(skill.id(), levelOf(skill) + 1);
        return next;
    }

    /**
     * Wipes the tree and hands every point spent this cycle back.
     */
    public SkillData respec() {
        // Returns paid to points, e.g. 3 points and 12 paid become 15 points and 0 paid;
        // xpWatermark is kept.
        return new SkillData(Map.of(), points + paid, xpWatermark, 0);
    }
}
