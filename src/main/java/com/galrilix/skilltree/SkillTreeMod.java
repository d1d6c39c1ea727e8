package com.galrilix.skilltree;

import com.galrilix.core.addon.GalrilixAddon;
import com.galrilix.skilltree.data.SkillAttachments;
import com.galrilix.skilltree.net.SkillPayloads;
import com.galrilix.skilltree.server.SkillCommands;
import com.galrilix.skilltree.server.SkillEvents;
import com.galrilix.skilltree.server.SkillService;
import com.galrilix.skilltree.server.TreeSelfTest;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The skill tree addon: registers its data attachments, packets, receivers, events and commands.
 */
public class SkillTreeMod implements GalrilixAddon {

    /**
     * Namespace for every id made by id() and the logger name; changing it renames saved
     * attachment and packet ids.
     */
    public static final String MOD_ID = "galrilix_skilltree";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Skill points granted per level gained. */
    public static final int POINTS_PER_LEVEL = 1;

    /** Levels a respec costs. */
    public static final int RESPEC_LEVEL_COST = 50;

    @Override
    public void onGalrilixInit() {
        // Attachments and packets first: everything below reads or writes one of them.
        SkillAttachments.init();
        // Receivers are registered after the payload types, so each one has a registered packet
        // type to bind to.
        SkillPayloads.register();
        SkillService.registerReceivers();
        SkillEvents.register();
        SkillCommands.register();

        // After everything else, so it sees the finished registrations.
        TreeSelfTest.runIfEnabled();

        LOGGER.info("Skill tree loaded");
    }

    /**
     * Builds an id in this addon's namespace, e.g. id("main") gives galrilix_skilltree:main.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
