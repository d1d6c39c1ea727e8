/*
 * Registers the /skilltree command tree through Fabric's command registration callback. The
 * respec, grant and reset branches pass each player to SkillService and hold no state of their
 * own. The bare command builds a chat summary from the player's SkillData attachment and their
 * class attachment. grant and reset are gated to game-master permission, while the bare command
 * and respec act only on the calling player.
 */
package com.galrilix.skilltree.server;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.galrilix.core.data.ClassAttachments;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.data.SkillData;
import com.galrilix.skilltree.skill.Skill;
import com.galrilix.skilltree.skill.SkillBranch;
import com.galrilix.skilltree.skill.Skills;

import java.util.Collection;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /skilltree} - what you have picked up, and how to start over.
 *
 * <ul>
 *   <li>no argument: a summary of points and what is spent in each branch;</li>
 *   <li>{@code respec}: wipe the tree and get the spent points back;</li>
 *   <li>{@code grant} and {@code reset}: admin edits of other players' points and trees.</li>
 * </ul>
 */
public final class SkillCommands {

    private SkillCommands() {}

    public static void register() {
        // The callback runs each time commands are registered, so the whole tree is rebuilt and
        // registered again each time.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) ->
            dispatcher.register(Commands.literal("skilltree")
                .executes(ctx -> summary(ctx.getSource().getPlayerOrException()))
                .then(Commands.literal("respec")
                    .executes(ctx -> {
                        // getPlayerOrException makes the command fail for a non-player source such
                        // as the console, so respec always acts on the caller.
                        SkillService.respec(ctx.getSource().getPlayerOrException());
                        return 1;
                    }))
                // Adds the amount (negative to take away) to each target's points.
                .then(Commands.literal("grant")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(-1000, 1000))
                            .executes(ctx -> {
                                // Brigadier has already parsed the amount and rejected anything
                                // outside -1000 to 1000 before this lambda runs.
                                Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                for (ServerPlayer target : targets) {
                                    SkillService.grantPoints(target, amount);
                                }
                                // The command result is the number of players affected. For
                                // example, granting 5 to three online players gives each of them 5
                                // and returns 3.
                                int count = targets.size();
                                // Passing true also broadcasts the feedback to other operators,
                                // not just the sender.
                                ctx.getSource().sendSuccess(() -> Component.translatable(
                                        "command.galrilix_skilltree.granted", amount, count), true);
                                return count;
                            }))))
                .then(Commands.literal("reset")
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> {
                            // Each target is reset in turn, with the same result count and
                            // feedback pattern as grant.
                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                            for (ServerPlayer target : targets) {
                                SkillService.reset(target);
                            }
                            int count = targets.size();
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "command.galrilix_skilltree.reset", count), true);
                            return count;
                        })))));
    }

    /**
     * Sends the summary as a series of chat lines and returns 1, which counts as a successful run.
     */
    private static int summary(ServerPlayer player) {
        SkillData data = SkillAttachments.get(player);

        player.sendSystemMessage(Component.translatable("command.galrilix_skilltree.summary.header")
                .withStyle(ChatFormatting.GOLD));
        // The second number is the sum of all skill levels. For example, berserker at 5 and
        // explorer at 2 gives 7.
        player.sendSystemMessage(Component.translatable(
                "command.galrilix_skilltree.summary.points", data.points(), data.totalSpent()));

        // Only the base branches are listed here; the class branch is handled separately below
        // because it depends on the player's chosen class.
        for (SkillBranch branch : SkillBranch.BASE) {
            player.sendSystemMessage(Component.translatable(
                            "command.galrilix_skilltree.summary.branch",
                            Component.translatable(branch.translationKey()), data.spentIn(branch))
                    .withStyle(branch.textColour()));
        }

        // The class branch is listed under the player's class name, if they have one.
        String classId = ClassAttachments.get(player).classId();
        // An empty class id means no class is chosen, so no class line is sent.
        if (!classId.isEmpty()) {
            int spent = 0;
            // The class total sums levels over that class's skills rather than calling spentIn,
            // because these skills are looked up by class id instead of by branch.
            for (Skill skill : Skills.ofClass(classId)) {
                spent += data.levelOf(skill);
            }
            player.sendSystemMessage(Component.translatable(
                            "command.galrilix_skilltree.summary.branch",
                            Component.translatable("class.galrilix." + classId + ".name"), spent)
                    .withStyle(SkillBranch.CLASS.textColour()));
        }
        return 1;
    }
}
