// Stand-in for the game's CommandBuildContext: the stand-in has no registries to hand commands.
package net.minecraft.commands;

public class CommandBuildContext {
}
