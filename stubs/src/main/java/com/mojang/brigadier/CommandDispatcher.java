// Stand-in for the game's command library: holds the command tree and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {

    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command; a literal already registered under that name gets the new children merged in. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node held in the tree, which after a merge is the earlier one. Brigadier
        // returns the newly built node.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /**
     * Runs {@code input} (without the leading slash; words separated by single spaces) for
     * {@code source} and returns the command's result.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (String token : input.split(" ", -1)) {
            node = step(node, token, source, arguments);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The child of {@code node} that {@code token} leads to, for this source. */
    private CommandNode<S> step(CommandNode<S> node, String token, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> && child.canUse(source) && child.getName().equals(token)) {
                return child;
            }
        }
        CommandSyntaxException firstFailure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                try {
                    arguments.put(argument.getName(), argument.parse(token));
                    return argument;
                } catch (CommandSyntaxException e) {
                    if (firstFailure == null) firstFailure = e;
                }
            }
        }
        throw firstFailure != null ? firstFailure : new CommandSyntaxException(UNKNOWN);
    }
}
