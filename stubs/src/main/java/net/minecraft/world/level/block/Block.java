// Stand-in for the game's Block: an id, its block tags and the item it drops.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final Identifier id;
    private final Item drop;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    @SafeVarargs
    public Block(String path, Item drop, TagKey<Block>... tags) {
        this.id = Identifier.withDefaultNamespace(path);
        this.drop = drop;
        this.tags = Set.of(tags);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    /**
     * What breaking the block yields: one of the item it drops, or nothing for air. The stand-in has
     * no loot tables or enchantments, so the breaker and its tool change nothing here.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        Item item = state.getBlock().drop;
        return item == null ? List.of() : List.of(new ItemStack(item));
    }

    /** Puts a dropped item entity into the level at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, stack);
        // Always exactly centred here; the game jitters the position, skips empty stacks and
        // honours the tile-drop game rule.
        entity.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        level.addFreshEntity(entity);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
