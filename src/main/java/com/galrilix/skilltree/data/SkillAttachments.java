package com.galrilix.skilltree.data;

import com.galrilix.skilltree.SkillTreeMod;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.entity.player.Player;

/**
 * Registry for the persistent, synced skill attachment.
 *
 * <p>An attachment lives on the player entity itself rather than in a side map
 * keyed by UUID, so Fabric handles persistence, death-copying and network sync
 * for us. The value is replaced (never mutated) on change — see {@link SkillData}.
 *
 * <p>Lookups default to {@link SkillData#EMPTY} so callers never have to null
 * check.
 */
public final class SkillAttachments {

    /** Skill state for a player. Persisted, synced to the owner, copied on death. */
    public static final AttachmentType<SkillData> SKILLS = AttachmentRegistry.create(
            SkillTreeMod.id("skills"),
            builder -> builder
                    .initializer(() -> SkillData.EMPTY)
                    .persistent(SkillData.CODEC)
                    // Skills survive death.
                    .copyOnDeath()
                    // Only the owning player is sent their data.
                    .syncWith(SkillData.STREAM_CODEC, AttachmentSyncPredicate.targetOnly())
    );

    private SkillAttachments() {
    }

    /** Never returns null — players without data report {@link SkillData#EMPTY}. */
    public static SkillData get(Player player) {
        SkillData data = player.getAttached(SKILLS);
        // Covers players whose attachment was never set; callers can rely on a non-null value.
        return data == null ? SkillData.EMPTY : data;
    }

    /** Stores {@code data}, replacing whatever was there. */
    public static void set(Player player, SkillData data) {
        // Callers pass a new record; SkillData is immutable, so storing it replaces the whole
        // state.
        player.setAttached(SKILLS, data);
    }

    /** No-op; calling it loads this class and so registers the attachment. */
    public static void init() {
    }
}
