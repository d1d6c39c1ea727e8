// Stand-in for the game's FoodData: the food bar, full at 20.
package net.minecraft.world.food;

public class FoodData {

    private int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        // The game does not clamp here.
        this.foodLevel = Math.clamp(foodLevel, 0, 20);
    }
}
