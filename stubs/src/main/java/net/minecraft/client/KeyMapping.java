// Stand-in for the game's key mapping: a named key binding that queues one click per press.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    private final int key;
    private int clicks;

    /** Only the key is kept: the name and category are for a Controls screen, which is not here. */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
    }

    /** Takes one queued click; false when none is left. */
    public synchronized boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Host: adds the mapping to those that {@link #click} reaches (called by KeyMappingHelper). */
    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    /** Host: a press of {@code key} adds a click to every registered mapping bound to it. */
    public static void click(int key) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.key == key) {
                synchronized (mapping) {
                    mapping.clicks++;
                }
            }
        }
    }

    /** The group a mapping is listed under; each id can be registered once. */
    public record Category(Identifier id) {
        private static final Set<Identifier> IDS = new HashSet<>();

        public static Category register(Identifier id) {
            synchronized (IDS) {
                if (!IDS.add(id)) throw new IllegalStateException("Key category already registered: " + id);
            }
            return new Category(id);
        }
    }
}
