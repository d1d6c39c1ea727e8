// Stand-in for the mod loader's command registration callback.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public interface CommandRegistrationCallback {

    /** Fired by the host as the server builds its command dispatcher, after the host's own commands. */
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, context, selection) -> {
        for (CommandRegistrationCallback listener : listeners) listener.register(dispatcher, context, selection);
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context,
                  Commands.CommandSelection selection);
}
