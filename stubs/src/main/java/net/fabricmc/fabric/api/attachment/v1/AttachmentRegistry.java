// Stand-in for the mod loader's attachment registry.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {

    private static final List<AttachmentType<?>> TYPES = new ArrayList<>();

    private AttachmentRegistry() {}

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        Builder<A> builder = new Builder<>();
        setup.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id, builder.initializer, builder.codec,
                builder.copyOnDeath, builder.syncCodec, builder.syncPredicate);
        // Unlike Fabric, which throws when an identifier is registered twice, this stub adds a
        // second type with the same identifier without any check.
        TYPES.add(type);
        return type;
    }

    /** Host: every registered type. */
    public static List<AttachmentType<?>> all() {
        return List.copyOf(TYPES);
    }

    public static final class Builder<A> {
        private Supplier<A> initializer;
        private Codec<A> codec;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        private AttachmentSyncPredicate syncPredicate;

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            this.syncCodec = codec;
            this.syncPredicate = predicate;
            return this;
        }
    }
}
