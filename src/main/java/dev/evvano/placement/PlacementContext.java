/*
 * Holds the values that a placement session and a later undo restore need; the canonical
 * constructor stores origin as an immutable position.
 */
package dev.evvano.placement;

import dev.evvano.serialization.BlueprintRotation;
import dev.evvano.serialization.SharedCreation;

import net.minecraft.core.BlockPos;

public record PlacementContext(int transferId,
                               SharedCreation creation,
                               boolean allowMissing,
                               BlockPos origin,
                               BlueprintRotation rotation) {
    public PlacementContext {
        origin = origin.immutable();
    }
}
