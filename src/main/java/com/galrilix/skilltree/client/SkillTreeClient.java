package com.galrilix.skilltree.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.galrilix.core.client.addon.GalrilixClientAddon;
import com.galrilix.skilltree.SkillTreeMod;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of the skill tree: the key that opens it, and the showcase hook for headless captures.
 */
public class SkillTreeClient implements GalrilixClientAddon {

    /** The category a keybind shows under in the Controls screen. */
    public static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(SkillTreeMod.id("main"));

    /**
     * Bound to K by default; players can rebind it under CATEGORY in the Controls screen.
     */
    public static final KeyMapping OPEN_TREE = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.galrilix_skilltree.open_tree", InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_K,
                    CATEGORY));

    @Override
    public void onGalrilixClientInit() {
        // Only does anything when run with -Dgalrilix.showtree=true.
        TreeShowcase.registerIfEnabled();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops so every queued press is consumed this tick; without it, extra presses would
            // carry over into later ticks.
            while (OPEN_TREE.consumeClick()) {
                // Presses made with no player, such as on the title screen, are consumed and
                // dropped.
                if (client.player != null) {
                    client.setScreenAndShow(new SkillTreeScreen());
                }
            }
        });
    }
}
