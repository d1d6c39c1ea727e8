// Stand-in for the mod loader's convention block tags: the common ores tag.
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ConventionalBlockTags {
    public static final TagKey<Block> ORES = new TagKey<>(Identifier.fromNamespaceAndPath("c", "ores"));

    private ConventionalBlockTags() {}
}
