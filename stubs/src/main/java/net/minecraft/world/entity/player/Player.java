// Stand-in for the game's Player: name, experience, food, main-hand item, crouching and creative mode.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {

    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    private final String name;
    private final FoodData foodData = new FoodData();
    private ItemStack mainHand = ItemStack.EMPTY;
    private boolean crouching;
    /** Host: creative mode, where breaking a block drops nothing. */
    public boolean creative;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.ATTACK_DAMAGE,
                Attributes.ATTACK_SPEED, Attributes.BLOCK_BREAK_SPEED, Attributes.BLOCK_INTERACTION_RANGE,
                Attributes.BURNING_TIME, Attributes.ENTITY_INTERACTION_RANGE, Attributes.KNOCKBACK_RESISTANCE,
                Attributes.LUCK, Attributes.MAX_ABSORPTION, Attributes.MAX_HEALTH, Attributes.MINING_EFFICIENCY,
                Attributes.MOVEMENT_SPEED, Attributes.SAFE_FALL_DISTANCE));
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    /** Adds (or, negative, takes) levels, never below 0. */
    public void giveExperienceLevels(int levels) {
        // Unlike the game, progress also resets on reaching exactly 0, and totalExperience never
        // resets.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) experienceProgress = 0;
    }

    /** Points the current level needs to fill the bar. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Fills the bar, levelling up each time it is full. */
    public void giveExperiencePoints(int points) {
        totalExperience += points;
        // Negative points leave progress below 0; the game takes levels off instead.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHand = stack;
    }

    public boolean isCrouching() {
        return crouching;
    }

    public void setCrouching(boolean crouching) {
        this.crouching = crouching;
    }

    public boolean isCreative() {
        return creative;
    }

    /** A pickaxe block (stone and the ores) drops only for a pickaxe in the main hand. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        // Tool tier is ignored, unlike the game.
        return !state.is(BlockTags.MINEABLE_WITH_PICKAXE) || mainHand.is(ItemTags.PICKAXES);
    }
}
