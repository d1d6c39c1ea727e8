// Stand-in for the game's Item: an id, a max damage for tools, and the item tags it is in.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Item {

    private final Identifier id;
    private final int maxDamage;
    private final Set<TagKey<Item>> tags;

    @SafeVarargs
    public Item(String path, int maxDamage, TagKey<Item>... tags) {
        this.id = Identifier.withDefaultNamespace(path);
        this.maxDamage = maxDamage;
        this.tags = Set.of(tags);
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
