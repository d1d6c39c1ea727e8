// Stand-in for the game's item tags that the addon reads.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * As with the block tags, these keys name no registry, unlike the game.
     */
    public static final TagKey<Item> PICKAXES = new TagKey<>(Identifier.withDefaultNamespace("pickaxes"));
    public static final TagKey<Item> AXES = new TagKey<>(Identifier.withDefaultNamespace("axes"));
    public static final TagKey<Item> SHOVELS = new TagKey<>(Identifier.withDefaultNamespace("shovels"));
    public static final TagKey<Item> HOES = new TagKey<>(Identifier.withDefaultNamespace("hoes"));

    private ItemTags() {}
}
