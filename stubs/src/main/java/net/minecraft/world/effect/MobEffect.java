// Stand-in for the game's MobEffect: only its id; the stand-in plays no effect out.
package net.minecraft.world.effect;

import net.minecraft.resources.Identifier;

public record MobEffect(Identifier id) {
}
