// Stand-in for the Galrilix core mod: its class commands, and the loading of addons from their fabric.mod.json entrypoints.
package com.galrilix.core;

import com.galrilix.core.addon.GalrilixAddon;
import com.galrilix.core.classes.PlayerClasses;
import com.galrilix.core.client.addon.GalrilixClientAddon;
import com.galrilix.core.data.ClassAttachments;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GalrilixCore {

    private static boolean loaded;

    private GalrilixCore() {}

    /**
     * Once per game: the core's own registrations, then every addon named by the "galrilix"
     * entrypoints, then by the "galrilix_client" ones, of every fabric.mod.json on the class path.
     */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        ClassAttachments.init();
        registerClassCommands();
        for (Object addon : entrypoints("galrilix")) ((GalrilixAddon) addon).onGalrilixInit();
        for (Object addon : entrypoints("galrilix_client")) ((GalrilixClientAddon) addon).onGalrilixClientInit();
    }

    private static List<Object> entrypoints(String name) {
        List<Object> found = new ArrayList<>();
        try {
            Enumeration<URL> mods = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mod = new Gson().fromJson(reader, JsonObject.class);
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                JsonArray classes = entrypoints == null ? null : entrypoints.getAsJsonArray(name);
                if (classes == null) continue;
                for (JsonElement className : classes) {
                    // Fabric Loader also accepts object entries with an adapter and a value, and
                    // Class::member references; here each entry must be a plain class name with a
                    // no-argument constructor.
                    found.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the " + name + " entrypoints", e);
        }
        return found;
    }

    /** {@code class select <id>} for the sender, {@code class clear <targets>} for game masters. */
    private static void registerClassCommands() {
        ArgumentType<String> classId = token -> {
            if (PlayerClasses.byId(token) == null) throw new CommandSyntaxException("Unknown class '" + token + "'");
            return token;
        };
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                dispatcher.register(Commands.literal("class")
                        .then(Commands.literal("select")
                                .then(Commands.argument("id", classId)
                                        .executes(ctx -> {
                                            String id = ctx.getArgument("id", String.class);
                                            ClassAttachments.set(ctx.getSource().getPlayerOrException(), id);
                                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                                    "command.galrilix.class.selected", PlayerClasses.byId(id).displayName()), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("clear")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> {
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                            for (ServerPlayer target : targets) ClassAttachments.set(target, "");
                                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                                    "command.galrilix.class.cleared", targets.size()), true);
                                            return targets.size();
                                        })))));
    }
}
