/*
 * Holds one decoded upload with its compatibility result, the player's choice on missing content,
 * and the tick it was last touched.
 */
package dev.evvano.network;

import dev.evvano.compatibility.CompatibilityResult;
import dev.evvano.serialization.SharedCreation;

public record PendingImport(
                int transferId,
                SharedCreation creation,
                CompatibilityResult compatibility,
                boolean allowMissing,
                int lastTouchedTick) {
        /**
         * Returns a new record with the choice and tick changed, the rest unchanged.
         */
        public PendingImport withAllowMissing(boolean value, int tick) {
                return new PendingImport(transferId, creation, compatibility, value, tick);
        }
}
