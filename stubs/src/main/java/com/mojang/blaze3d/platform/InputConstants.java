// Stand-in for the game's input constants: only the key type the addon's key mapping names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /** How a key mapping's key code is read; the stand-in knows keyboard keys only. */
    public enum Type {
        KEYSYM
    }
}
