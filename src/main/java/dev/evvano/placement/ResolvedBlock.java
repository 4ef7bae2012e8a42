/*
 * Holds one block ready to place; the position is made immutable and the block-entity tag is
 * copied on construction and on every read, so callers never share it.
 */
package dev.evvano.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public record ResolvedBlock(
        BlockPos position,
        BlockState state,
        CompoundTag blockEntityData
) {
    public ResolvedBlock {
        position = position.immutable();
        blockEntityData = blockEntityData == null ? null : blockEntityData.copy();
    }

    public CompoundTag blockEntityData() {
        return blockEntityData == null ? null : blockEntityData.copy();
    }
}
