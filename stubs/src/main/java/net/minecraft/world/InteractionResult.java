// Stand-in for the game's InteractionResult: PASS lets the game go on, any other stops it.
package net.minecraft.world;

public enum InteractionResult { PASS, SUCCESS, FAIL }
