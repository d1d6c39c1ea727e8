// Stand-in for the game's command library: parses one space-free token of a command into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {

    /**
     * Takes one whole token, where Brigadier reads from a StringReader, so an argument here never
     * spans a space.
     */
    T parse(String token) throws CommandSyntaxException;
}
