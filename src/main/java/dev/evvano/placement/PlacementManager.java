/*
 * Keeps at most one placement session per player and advances every session once per server tick.
 * The same tick handler also drives transfer expiry in ServerTransferManager.
 */
package dev.evvano.placement;

import dev.evvano.EvvaNo;
import dev.evvano.network.ServerTransferManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class PlacementManager {
    private static final Map<UUID, PlacementSession> SESSIONS = new HashMap<>();

    private PlacementManager() {
    }

    public static boolean hasActiveSession(UUID playerId) {
        return SESSIONS.containsKey(playerId);
    }

    public static boolean start(ServerPlayer player, PlacementContext context,
                                PlacementPlan plan) {
        // A player with a running placement or undo session cannot start another one; the caller
        // learns this from the false return.
        if (SESSIONS.containsKey(player.getUUID())
                || UndoManager.hasActiveSession(player.getUUID())) {
            return false;
        }
        SESSIONS.put(player.getUUID(), new PlacementSession(player, context, plan));
        EvvaNo.LOGGER.info("Placement started for {}: {} compatible blocks, {} skipped",
                player.getGameProfile().getName(), plan.blocks().size(), plan.skippedBlocks());
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Expiry runs every tick, before the sessions advance.
        ServerTransferManager.expire(event.getServer());
        Iterator<Map.Entry<UUID, PlacementSession>> iterator = SESSIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            PlacementSession session = iterator.next().getValue();
            // tick returns true once a session has either completed or finished rolling back;
            // removing through the iterator lets this happen during iteration.
            if (session.tick()) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SESSIONS.clear();
    }

}
