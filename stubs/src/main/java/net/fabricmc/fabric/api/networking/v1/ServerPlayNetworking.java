// Stand-in for the mod loader's server networking: receivers of the packets clients send.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                              PlayPayloadHandler<T> handler) {
        // A second receiver replaces the first here, unlike Fabric, which keeps the first and
        // returns false.
        RECEIVERS.put(type.id(), handler);
    }

    /** Host: decodes a packet a client sent and hands it to the receiver of its type. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(ServerPlayer player, Identifier id, byte[] bytes) {
        T payload = PayloadTypeRegistry.serverboundPlay().<T>codec(id).decode(new RegistryFriendlyByteBuf(bytes));
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(id);
        if (handler != null) handler.receive(payload, () -> player);
    }
}
