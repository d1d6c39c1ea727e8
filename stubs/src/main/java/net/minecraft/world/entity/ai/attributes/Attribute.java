// Stand-in for the game's Attribute: an id and its default base value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record Attribute(Identifier id, double defaultValue) {
}
