// Stand-in for the game's Level: the entities in a world and its random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public abstract class Level {

    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public RandomSource getRandom() {
        return random;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** A copy of the entities now in the level. */
    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }
}
