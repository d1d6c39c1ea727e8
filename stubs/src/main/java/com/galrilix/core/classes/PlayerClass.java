// Stand-in for the Galrilix core's PlayerClass: an id, its colours and its cost multiplier per skill branch.
package com.galrilix.core.classes;

import java.util.Map;

import net.minecraft.network.chat.Component;

public record PlayerClass(String id, int accent, int fill, Map<String, Integer> multipliers) {

    /** {@code class.galrilix.<id>.name} */
    public Component displayName() {
        return Component.translatable("class.galrilix." + id + ".name");
    }

    /** What this class pays per point in the branch, as a multiple of the base rate. */
    public int costMultiplier(String branchId) {
        return multipliers.getOrDefault(branchId, 1);
    }
}
