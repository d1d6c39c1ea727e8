// Stand-in for the Galrilix core's class registry: the classless civilian and eight classes.
package com.galrilix.core.classes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayerClasses {

    private static final Map<String, PlayerClass> BY_ID = new LinkedHashMap<>();

    static {
        add(new PlayerClass("civilian", 0xFFB0B0B0, 0xFF2E2E2E, Map.of()));
        add(new PlayerClass("warrior", 0xFFD0564A, 0xFF4A1C18, Map.of("mining", 2)));
        add(new PlayerClass("rogue", 0xFF8C8CA0, 0xFF25252F, Map.of()));
        add(new PlayerClass("ranger", 0xFF6DBE5A, 0xFF1E3A18, Map.of()));
        add(new PlayerClass("mage", 0xFF6A8CF0, 0xFF1A2548, Map.of("fighting", 2)));
        add(new PlayerClass("engineer", 0xFFE08A3A, 0xFF4A2A10, Map.of("defense", 2)));
        add(new PlayerClass("farmer", 0xFFC8C04A, 0xFF3E3A12, Map.of("mining", 2)));
        add(new PlayerClass("miner", 0xFF9A7A5A, 0xFF34281C, Map.of("other", 2)));
        add(new PlayerClass("alchemist", 0xFFB65AD8, 0xFF3A1848, Map.of("defense", 2)));
    }

    private PlayerClasses() {}

    private static void add(PlayerClass playerClass) {
        BY_ID.put(playerClass.id(), playerClass);
    }

    /** Null for an unknown, empty or null id. */
    public static PlayerClass byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    public static List<String> ids() {
        return List.copyOf(BY_ID.keySet());
    }
}
