// Stand-in for the game's block registry: the few blocks the host places, with their tags and drops.
package net.minecraft.world.level.block;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block AIR = new Block("air", null);
    public static final Block STONE = new Block("stone", Items.COBBLESTONE, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block IRON_ORE =
            new Block("iron_ore", Items.RAW_IRON, ConventionalBlockTags.ORES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DEEPSLATE_IRON_ORE =
            new Block("deepslate_iron_ore", Items.RAW_IRON, ConventionalBlockTags.ORES, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block OAK_LOG = new Block("oak_log", Items.OAK_LOG, BlockTags.LOGS);
    /**
     * Drops one wheat at any age; the game's unripe wheat drops only seeds.
     */
    public static final Block WHEAT = new Block("wheat", Items.WHEAT, BlockTags.CROPS);

    private Blocks() {}
}
