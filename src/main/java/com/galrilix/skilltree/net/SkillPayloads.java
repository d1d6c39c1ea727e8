package com.galrilix.skilltree.net;

import com.galrilix.skilltree.SkillTreeMod;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Networking payload types for the skill tree.
 *
 * <p>Both payloads are serverbound requests; the server decides what to do with
 * them. Neither carries data beyond an optional skill identifier.
 */
public final class SkillPayloads {

    /** Max length for a skill id on the wire. */
    private static final int MAX_ID_LENGTH = 64;

    private SkillPayloads() {
    }

    public static void register() {
        // Only serverbound types are registered; the server never sends these payloads to clients.
        PayloadTypeRegistry.serverboundPlay().register(SpendPoint.TYPE, SpendPoint.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Respec.TYPE, Respec.CODEC);
    }

    /** Request to spend one unspent point into the given skill. */
    public record SpendPoint(String skillId) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<SpendPoint> TYPE =
                new CustomPacketPayload.Type<>(SkillTreeMod.id("spend_point"));

        /**
         * Writer and reader share the 64-character limit; a longer id fails to encode or decode
         * instead of being truncated.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SpendPoint> CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.skillId(), MAX_ID_LENGTH),
                buf -> new SpendPoint(buf.readUtf(MAX_ID_LENGTH))
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Request to refund every invested point. */
    public record Respec() implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Respec> TYPE =
                new CustomPacketPayload.Type<>(SkillTreeMod.id("respec"));

        /**
         * Respec has no fields, so the unit codec writes nothing and always decodes the same
         * instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Respec> CODEC =
                StreamCodec.unit(new Respec());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
