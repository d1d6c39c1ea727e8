// Stand-in for the game's own xp command: xp add <targets> <amount> levels|points.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ExperienceCommand {

    private ExperienceCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the add branch exists, and the game's experience alias is not registered.
        dispatcher.register(Commands.literal("xp")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("add")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE))
                                        .executes(ctx -> add(ctx, false))
                                        .then(Commands.literal("levels").executes(ctx -> add(ctx, true)))
                                        .then(Commands.literal("points").executes(ctx -> add(ctx, false)))))));
    }

    private static int add(CommandContext<CommandSourceStack> ctx, boolean levels) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        for (ServerPlayer target : targets) {
            if (levels) target.giveExperienceLevels(amount);
            else target.giveExperiencePoints(amount);
        }
        // A fixed English literal, where the game sends a translated message that names a single
        // target.
        ctx.getSource().sendSuccess(() -> Component.literal("Gave " + amount + " experience "
                + (levels ? "levels" : "points") + " to " + targets.size() + " player(s)"), true);
        return targets.size();
    }
}
