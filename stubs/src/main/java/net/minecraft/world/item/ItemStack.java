// Stand-in for the game's ItemStack: an item, a count and the wear of a tool.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean is(TagKey<Item> tag) {
        return item.is(tag);
    }

    public boolean isDamaged() {
        return item.getMaxDamage() > 0 && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Only floors the damage at 0; the game's ItemStack also caps it at the item's max damage.
     */
    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
