/*
 * Counts a block as ore when it carries Fabric's conventional ores block tag.
 */
package com.galrilix.skilltree.server;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block classification via convention tags.
 */
public final class SkillTags {
    private SkillTags() {}

    public static boolean isOre(BlockState state) {
        return state.is(ConventionalBlockTags.ORES);
    }
}
