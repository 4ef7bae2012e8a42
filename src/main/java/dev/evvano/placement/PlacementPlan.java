/*
 * The blocks to place, copied into an unmodifiable list, plus a skipped count.
 */
package dev.evvano.placement;

import java.util.List;

public record PlacementPlan(List<ResolvedBlock> blocks, int skippedBlocks) {
    public PlacementPlan {
        blocks = List.copyOf(blocks);
    }
}
