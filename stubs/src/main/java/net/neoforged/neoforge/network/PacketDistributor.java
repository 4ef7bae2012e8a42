// Stand-in for the game: sends payloads over the single-player connection.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(payload, true);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.send(other, true);
        }
    }

    /** The single-player client is the only one connected, so it receives what is sent to its player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.send(payload, false);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.send(other, false);
        }
    }
}
