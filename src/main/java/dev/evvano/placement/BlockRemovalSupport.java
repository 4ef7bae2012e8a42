/*
 * Removes a block that a placement put down, emptying any block entity first so its contents are
 * not dropped, and restores the block and its contents from an NBT backup if setting air fails or
 * throws.
 */
package dev.evvano.placement;

import dev.evvano.EvvaNo;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Removes blocks without dropping their contents. */
final class BlockRemovalSupport {
    private BlockRemovalSupport() {
    }

    /**
     * Backs up and clears the block entity's contents before replacing the block
     * with air, so nothing is dropped. If the removal fails, the original block
     * and its contents are restored from the backup.
     */
    static boolean removeWithoutDrops(ServerLevel level, BlockPos position,
                                      BlockState originalState, int flags) {
        BlockEntity originalBlockEntity = level.getBlockEntity(position);
        CompoundTag backup = null;
        if (originalBlockEntity != null) {
            try {
                // If the contents cannot be saved, the block is left untouched and false is
                // returned, so nothing is cleared without a backup.
                backup = originalBlockEntity.saveWithFullMetadata(level.registryAccess());
            } catch (RuntimeException exception) {
                EvvaNo.LOGGER.warn(
                        "Kept block entity at {} because its contents could not be backed up before removal.",
                        position, exception);
                return false;
            }
            // Emptying the container before the block becomes air leaves nothing for the removal
            // to drop.
            Clearable.tryClear(originalBlockEntity);
            originalBlockEntity.setChanged();
        }

        try {
            if (level.setBlock(position, Blocks.AIR.defaultBlockState(), flags)) {
                return true;
            }
        } catch (RuntimeException exception) {
            // On an exception the original is restored first and the exception is then rethrown to
            // the caller.
            restoreAfterFailedRemoval(level, position, originalState, backup);
            throw exception;
        }
        restoreAfterFailedRemoval(level, position, originalState, backup);
        return false;
    }

    private static void restoreAfterFailedRemoval(ServerLevel level, BlockPos position,
                                                  BlockState originalState,
                                                  CompoundTag backup) {
        // A null backup means there was no block entity to refill, and the block state is left as
        // setBlock left it.
        if (backup == null) {
            return;
        }
        try {
            // The original state is reset only if the position changed, using flags that suppress
            // drops.
            if (!level.getBlockState(position).equals(originalState)) {
                level.setBlock(position, originalState, Block.UPDATE_CLIENTS
                        | Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_KNOWN_SHAPE);
            }
            BlockEntity restored = level.getBlockEntity(position);
            if (restored != null) {
                // A copy of the backup is loaded, so the stored tag itself is never handed to the
                // block entity.
                restored.loadWithComponents(backup.copy(), level.registryAccess());
                restored.setChanged();
                level.sendBlockUpdated(position, originalState, originalState, Block.UPDATE_ALL);
            }
        } catch (RuntimeException restoreException) {
            EvvaNo.LOGGER.error(
                    "Could not restore block-entity contents after a failed removal at {}.",
                    position, restoreException);
        }
    }
}
