// Stand-in for the mod loader's attachment sync predicate: which players are sent an attachment.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.server.level.ServerPlayer;

public interface AttachmentSyncPredicate {

    boolean test(Object target, ServerPlayer receiver);

    /** Only the player the attachment is on. */
    static AttachmentSyncPredicate targetOnly() {
        return (target, receiver) -> target == receiver;
    }
}
