// Stand-in for the mod loader's client networking: sends a packet to the integrated server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {

    private ClientPlayNetworking() {}

    /** Encodes the payload with its registered codec (an unregistered type throws) and sends the bytes. */
    public static void send(CustomPacketPayload payload) {
        var player = Minecraft.getInstance().player;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game");
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                PayloadTypeRegistry.serverboundPlay().codec(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        player.connection.send(payload.type().id(), buf.toByteArray());
    }
}
