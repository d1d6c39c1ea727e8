package com.galrilix.skilltree.client;

import com.galrilix.skilltree.SkillTreeMod;
import com.galrilix.skilltree.net.SkillPayloads;
import com.galrilix.skilltree.skill.SkillLayout;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/**
 * Test-only showcase: clears the class and captures the class prompt, then gives the player levels,
 * the warrior class and points, spends them on a fixed list of skills, opens the tree and captures it.
 *
 * Timings are in ticks, spaced apart so the commands and packets have settled before each capture.
 *
 * Gated off unless the run asks for it.
 */
public final class TreeShowcase {

    /** Run with -Dgalrilix.showtree=true to enable the showcase. */
    public static final String PROPERTY = "galrilix.showtree";

    /** Skill ids to spend a point on, in order; repeated ids buy further levels. */
    private static final String[] SPEND = {
            "berserker", "berserker", "berserker", "berserker", "berserker",
            "bloodlust", "duelist", "execute", "warlord",
            "fortune_finder", "fortune_finder", "fortune_finder",
            "mining_speed", "mining_speed",
            "iron_sense", "iron_sense",
            "reinforced_armor", "reinforced_armor",
            "damage_reduction", "damage_reduction",
            "explorer", "explorer",
            "warrior_bulwark", "warrior_bulwark", "warrior_bulwark",
            "warrior_iron_grip", "warrior_iron_grip",
    };

    /**
     * Starts at -1 so the first counted tick, with a player and level present, is tick 0.
     */
    private static int tick = -1;
    /**
     * Once set, onTick returns at once, so the timeline runs a single time per client session.
     */
    private static boolean done;

    private TreeShowcase() {}

    public static void registerIfEnabled() {
        // Boolean.getBoolean reads a system property, so only an explicit true enables the
        // showcase.
        if (!Boolean.getBoolean(PROPERTY)) return;
        SkillTreeMod.LOGGER.info("[showtree] armed");
        ClientTickEvents.END_CLIENT_TICK.register(TreeShowcase::onTick);
    }

    /**
     * Timeline, in ticks:
     *   20   clear the class so the prompt appears for the prompt capture
     *   75   capture the prompt
     *   90   grant levels, select the warrior class and grant points
     *   130  spend the points, all in one tick
     *   170  open the tree
     *   215  capture the full tree
     */
    private static void onTick(Minecraft client) {
        // Ticks without a player or level are not counted, so the timings start from joining a
        // world.
        if (done || client.player == null || client.level == null) return;
        tick++;
        switch (tick) {
            // Cases fire on exact tick values, so each step happens once; moving one past another
            // changes what a capture shows.
            case 20 -> client.player.connection.sendCommand("class clear @s");
            case 75 -> capture(client, "the class prompt");
            case 90 -> setUp(client);
            case 130 -> spend();
            case 170 -> open(client);
            // done is set before capture so capture logs the completion line after the final grab.
            case 215 -> { done = true; capture(client, "the tree"); }
            default -> {
            }
        }
    }

    private static void setUp(Minecraft client) {
        SkillTreeMod.LOGGER.info("[showtree] granting levels, class and points");
        // Levels first, then the class, then 60 points, which covers the 27 entries in SPEND.
        client.player.connection.sendCommand("xp add @s 100 levels");
        client.player.connection.sendCommand("class select warrior");
        client.player.connection.sendCommand("skilltree grant @s 60");
    }

    private static void spend() {
        SkillTreeMod.LOGGER.info("[showtree] spending {} points", SPEND.length);
        // Sent in list order in one tick; repeated ids rely on the server handling them in order
        // so each buys the next level.
        for (String skillId : SPEND) {
            ClientPlayNetworking.send(new SkillPayloads.SpendPoint(skillId));
        }
    }

    private static void open(Minecraft client) {
        SkillTreeMod.LOGGER.info("[showtree] opening the tree");
        client.setScreenAndShow(new SkillTreeScreen());
    }

    private static void capture(Minecraft client, String what) {
        SkillTreeMod.LOGGER.info("[showtree] capturing {} (fit bounds {} x {})",
                what, SkillLayout.contentWidth(), SkillLayout.contentHeight());
        // Screenshot.grab saves the current frame into the screenshots folder of the run
        // directory.
        Screenshot.grab(client, false);
        if (done) SkillTreeMod.LOGGER.info("[showtree] COMPLETE - see run/screenshots");
    }
}
