// Stand-in for the game's ItemEntity: a dropped item lying in the level.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    private final ItemStack item;

    public ItemEntity(Level level, ItemStack item) {
        super(level, UUID.randomUUID());
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public String toString() {
        return "dropped " + item + " at " + blockPosition();
    }
}
