/*
 * Holds at most one selection per player ID in a concurrent map, shared by the event handlers and
 * any code that reads selections. Each corner update replaces the stored record with a new one.
 * The other corner is kept only when it was set in the same dimension.
 */
package dev.evvano.selection;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class SelectionManager {
    private static final Map<UUID, PlayerSelection> SELECTIONS = new ConcurrentHashMap<>();

    private SelectionManager() {}

    public static PlayerSelection setFirst(UUID playerId, ResourceKey<Level> dimension, BlockPos position) {
        // compute runs atomically per key, so reading the old corner and writing the new record
        // can't interleave with another update for the same player. A corner from another
        // dimension is discarded: setting corner 1 in the Nether after corner 2 in the Overworld
        // leaves corner 2 empty.
        return SELECTIONS.compute(playerId, (ignored, current) -> {
            BlockPos second = current == null || !current.dimension().equals(dimension) ? null : current.second();
            return new PlayerSelection(dimension, position, second);
        });
    }

    public static PlayerSelection setSecond(UUID playerId, ResourceKey<Level> dimension, BlockPos position) {
        return SELECTIONS.compute(playerId, (ignored, current) -> {
            BlockPos first = current == null || !current.dimension().equals(dimension) ? null : current.first();
            return new PlayerSelection(dimension, first, position);
        });
    }

    public static Optional<PlayerSelection> get(UUID playerId) {
        return Optional.ofNullable(SELECTIONS.get(playerId));
    }

    public static boolean clear(UUID playerId) {
        // Returns true only if a selection was actually stored for that player.
        return SELECTIONS.remove(playerId) != null;
    }

    public static void clearAll() {
        SELECTIONS.clear();
    }
}
