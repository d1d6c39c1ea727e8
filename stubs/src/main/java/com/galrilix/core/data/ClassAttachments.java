// Stand-in for the Galrilix core's class attachment: a player's class id, persistent and synced to its client.
package com.galrilix.core.data;

import com.galrilix.core.classes.ClassEvents;
import com.galrilix.core.classes.PlayerClasses;
import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class ClassAttachments {

    /** A player's class; {@code ""} for none. */
    public record ClassData(String classId) {
        public static final ClassData NONE = new ClassData("");
    }

    private static final Codec<ClassData> CODEC = new Codec<>() {
        @Override
        public Object encode(ClassData value) {
            return Codec.STRING.encode(value.classId());
        }

        @Override
        public ClassData decode(Object tree) {
            return new ClassData(Codec.STRING.decode(tree));
        }
    };

    public static final AttachmentType<ClassData> CLASS = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("galrilix", "class"),
            builder -> builder
                    .initializer(() -> ClassData.NONE)
                    .persistent(CODEC)
                    .copyOnDeath()
                    .syncWith(StreamCodec.of((buf, data) -> buf.writeUtf(data.classId()),
                            buf -> new ClassData(buf.readUtf())), AttachmentSyncPredicate.targetOnly()));

    private ClassAttachments() {}

    /** No-op; calling it loads this class and so registers the attachment. */
    public static void init() {
    }

    /** Never null: a player without a class has the id {@code ""}. */
    public static ClassData get(Player player) {
        ClassData data = player.getAttached(CLASS);
        return data == null ? ClassData.NONE : data;
    }

    /** Sets the class ({@code ""} clears it) and fires ClassEvents.CHANGED when it changed. */
    public static void set(ServerPlayer player, String classId) {
        String previous = get(player).classId();
        if (previous.equals(classId)) return;
        player.setAttached(CLASS, new ClassData(classId));
        ClassEvents.CHANGED.invoker().onChanged(player, PlayerClasses.byId(previous), PlayerClasses.byId(classId));
    }
}
