package com.galrilix.skilltree.server;

import com.galrilix.core.data.ClassAttachments;
import com.galrilix.skilltree.SkillTreeMod;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.net.SkillPayloads;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillLogic;
import com.galrilix.skilltree.skill.Skills;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The single mutation authority. Every change to {@link SkillData} —
 * spending points from the client's skill-tree UI, respecing, admin grants —
 * funnels through this class, so the gates are enforced server-side.
 *
 * Mutations of skill levels end with {@link SkillEffects#reapply} so the
 * derived effects follow the new build.
 */
public final class SkillService {

    private SkillService() {}

    /**
     * Register the C2S handlers. Validation happens server-side in
     * {@link #spend} and {@link #respec}.
     */
    public static void registerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(SkillPayloads.SpendPoint.TYPE, (payload, context) ->
                spend(context.player(), payload.skillId()));
        ServerPlayNetworking.registerGlobalReceiver(SkillPayloads.Respec.TYPE, (payload, context) ->
                respec(context.player()));
    }

    /** Spend one point on a skill. Returns whether anything changed. */
    public static boolean spend(ServerPlayer player, String skillId) {
        // Unknown skill ids sent by the client are ignored and change nothing.
        Skill skill = Skills.byId(skillId);
        if (skill == null) {
            return false;
        }
        SkillData data = SkillAttachments.get(player);
        // The skill and the active class are checked together; the cost below is computed for the
        // same class.
        if (!SkillLogic.canSpend(data, skill, activeClass(player))) {
            return false;
        }
        SkillData updated = data.buy(skill, SkillLogic.costOf(skill, activeClass(player)));
        SkillAttachments.set(player, updated);
        // Effects are re-derived only after the new data has been stored, so they read the updated
        // levels.
        SkillEffects.reapply(player);
        return true;
    }

    /**
     * Refund every allocated point for a flat cost of 50 experience levels.
     *
     * @return whether anything was respecced at all (false when there was
     *         nothing to refund or the player couldn't pay)
     */
    public static boolean respec(ServerPlayer player) {
        SkillData data = SkillAttachments.get(player);
        int refunded = data.totalSpent();
        // An empty build is rejected before any experience is taken.
        if (refunded == 0) {
            player.sendSystemMessage(Component.translatable(
                    "message.galrilix_skilltree.respec_empty")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // The price is in experience levels, not points, and is checked against the current level.
        int cost = SkillTreeMod.RESPEC_LEVEL_COST;
        if (player.experienceLevel < cost) {
            player.sendSystemMessage(Component.translatable(
                    "message.galrilix_skilltree.respec_cost", cost, player.experienceLevel)
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // The watermark is left unchanged, so the 50 levels spent here award no points when they
        // are earned back.
        player.giveExperienceLevels(-cost);
        SkillAttachments.set(player, data.respec());
        SkillEffects.reapply(player);
        player.sendSystemMessage(Component.translatable(
                "message.galrilix_skilltree.respec", refunded,
                cost).withStyle(ChatFormatting.YELLOW));
        return true;
    }

    /** Admin tool: grant (or, negative, revoke) free points, never below zero. */
    public static void grantPoints(ServerPlayer player, int amount) {
        SkillData data = SkillAttachments.get(player);
        // Negative grants are clamped: 3 points with −5 leaves 0. Levels and paid totals are
        // untouched and effects are not re-derived.
        SkillAttachments.set(player, data.withPoints(Math.max(0, data.points() + amount)));
    }

    /**
     * Hard reset: all skill progress cleared, with the XP watermark rebased so
     * pre-existing levels don't count as banked points. Gives no refund.
     */
    public static void reset(ServerPlayer player) {
        // Rebasing to the current level keeps the next sweep from paying out existing levels as
        // points.
        SkillAttachments.set(player, SkillData.EMPTY
                .withXpWatermark(player.experienceLevel));
        // Effects are cleared before reapply, so nothing from the old build lingers when the new
        // data has no skills.
        SkillEffects.clear(player);
        SkillEffects.reapply(player);
    }

    /**
     * Undo one class arm: every allocated skill of the given class goes back to
     * level 0, its points are refunded and the paid total reduced, and the
     * effects are re-derived via {@link SkillEffects#reapply}.
     *
     * @return total points refunded (0 = nothing to undo)
     */
    public static int refundClassArm(ServerPlayer player, String classId) {
        SkillData data = SkillAttachments.get(player);
        int refund = 0;
        SkillData updated = data;
        for (Skill skill : Skills.ofClass(classId)) {
            int level = data.levelOf(skill);
            if (level > 0) {
                // Refunds one point per level, so a level-3 skill returns 3. Levels are read from
                // the original data, and changes build up in updated.
                refund += level * SkillLogic.COST_PER_LEVEL;
                updated = updated.withLevel(skill, 0);
            }
        }
        if (refund == 0) {
            return 0;
        }
        updated = updated.withPoints(updated.points() + refund)
                .withPaid(Math.max(0, updated.paid() - refund));
        SkillAttachments.set(player, updated);
        SkillEffects.reapply(player);
        player.sendSystemMessage(Component.translatable(
                "message.galrilix_skilltree.class_refund", refund)
                .withStyle(ChatFormatting.YELLOW));
        return refund;
    }

    /** @return the player's currently active class id. */
    private static String activeClass(ServerPlayer player) {
        return ClassAttachments.get(player).classId();
    }
}
