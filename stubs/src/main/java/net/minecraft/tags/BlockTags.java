// Stand-in for the game's block tags that the addon reads.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Unlike the game's tag keys, these name no registry.
     */
    public static final TagKey<Block> LOGS = new TagKey<>(Identifier.withDefaultNamespace("logs"));
    public static final TagKey<Block> CROPS = new TagKey<>(Identifier.withDefaultNamespace("crops"));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE =
            new TagKey<>(Identifier.withDefaultNamespace("mineable/pickaxe"));

    private BlockTags() {}
}
