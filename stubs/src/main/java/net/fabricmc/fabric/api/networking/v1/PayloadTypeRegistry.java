// Stand-in for the mod loader's payload type registry: which codec reads each packet type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {

    /**
     * Only the serverbound play registry exists in this stub; Fabric also offers clientbound and
     * configuration ones.
     */
    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs =
            new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
    }

    /** The codec of a registered type; an unregistered type throws. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> StreamCodec<? super RegistryFriendlyByteBuf, T> codec(Identifier id) {
        var codec = codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Unregistered packet type " + id);
        return (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec;
    }
}
