// Stand-in for the game's EntityArgument: @s, @a, @p or a player's name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument {

    private EntityArgument() {}

    /** The selector as typed; it is resolved to players when the command runs. */
    public record Selector(String text) {
    }

    public static ArgumentType<Selector> players() {
        return token -> {
            // Unlike the game, @r, @e and any selector with [arguments] are refused here.
            if (token.isEmpty() || token.startsWith("@") && !List.of("@s", "@a", "@p").contains(token)) {
                throw new CommandSyntaxException("Unknown selector type '" + token + "'");
            }
            return new Selector(token);
        };
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = switch (text) {
            case "@s" -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            case "@a" -> online;
            // @p gives the sender, or else the first online player, rather than the nearest player
            // as in the game.
            case "@p" -> source.getPlayer() != null ? List.of(source.getPlayer())
                    : online.isEmpty() ? List.of() : List.of(online.get(0));
            default -> online.stream().filter(p -> p.getName().getString().equals(text)).toList();
        };
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
