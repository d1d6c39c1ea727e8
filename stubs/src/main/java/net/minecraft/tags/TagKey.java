// Stand-in for the game's TagKey: the id of a tag of blocks or items.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
