// Stand-in for the mod loader's AttachmentType: a kind of data attached to entities, and how it is kept.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record AttachmentType<A>(Identifier identifier, Supplier<A> initializer, Codec<A> persistenceCodec,
                                boolean copyOnDeath, StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec,
                                AttachmentSyncPredicate syncPredicate) {
}
