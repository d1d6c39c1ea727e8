// Stand-in for the game's mouse button event: where (GUI coordinates) and which button (0 = left).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
