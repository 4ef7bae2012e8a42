// Stand-in for the game: the single-player connection. Payloads are encoded with their registered
// codec when sent, and decoded into new payloads and handled when the receiving side next ticks.
package net.neoforged.neoforge.network.registration;

import com.mojang.logging.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;

public final class NetworkRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new HashMap<>();
    private static final Map<Boolean, Deque<Sent>> QUEUES = Map.of(true, new ArrayDeque<>(), false, new ArrayDeque<>());

    private NetworkRegistry() {
    }

    /**
     * The version is ignored here; the game compares it between client and server when they
     * connect.
     */
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, String version, boolean toServer,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTRATIONS.put(type.id(), new Registration<>(toServer, codec, handler));
    }

    /** Encodes the payload now; one that is not registered for this direction or fails to encode is dropped. */
    public static void send(CustomPacketPayload payload, boolean toServer) {
        Registration<?> registration = REGISTRATIONS.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            LOGGER.error("Dropped payload {}: not registered to be sent this way", payload.type().id());
            return;
        }
        try {
            QUEUES.get(toServer).add(new Sent(payload.type().id(), registration.encode(payload)));
        } catch (RuntimeException exception) {
            LOGGER.error("Dropped payload {}: it failed to encode", payload.type().id(), exception);
        }
    }

    public static boolean hasQueued() {
        return !QUEUES.get(true).isEmpty() || !QUEUES.get(false).isEmpty();
    }

    /** Decodes and handles what was sent to one side, with that side's player as the receiver. */
    public static void deliver(boolean toServer, Player receiver) {
        Deque<Sent> queue = QUEUES.get(toServer);
        while (!queue.isEmpty()) {
            Sent sent = queue.poll();
            REGISTRATIONS.get(sent.type()).receive(sent, receiver);
        }
    }

    private record Sent(ResourceLocation type, byte[] bytes) {
    }

    private record Registration<T extends CustomPacketPayload>(
            boolean toServer, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        private byte[] encode(CustomPacketPayload payload) {
            ByteBuf bytes = Unpooled.buffer();
            codec.encode(new RegistryFriendlyByteBuf(bytes, RegistryAccess.BUILTIN), (T) payload);
            byte[] encoded = new byte[bytes.readableBytes()];
            bytes.readBytes(encoded);
            return encoded;
        }

        private void receive(Sent sent, Player receiver) {
            T payload;
            try {
                RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(sent.bytes()), RegistryAccess.BUILTIN);
                payload = codec.decode(buffer);
                if (buffer.readableBytes() > 0) {
                    throw new IllegalArgumentException(buffer.readableBytes() + " bytes left over");
                }
            } catch (RuntimeException exception) {
                LOGGER.error("Dropped payload {} that failed to decode: {}", sent.type(), exception.toString());
                return;
            }
            if (receiver != null) {
                handler.handle(payload, () -> receiver);
            }
        }
    }
}
