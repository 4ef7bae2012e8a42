/*
 * Places a plan across several ticks as a three-stage machine. PLACING sets up to BLOCKS_PER_TICK
 * blocks per tick and loads their block-entity data. UPDATING then sends client and neighbour
 * updates for every block and records the result with UndoManager. Any failure while placing
 * switches to ROLLING_BACK, which removes the blocks already set, in reverse order, and then
 * reports the stored failure message. tick returns true only when the session is finished.
 */
package dev.evvano.placement;

import dev.evvano.BlueprintLimits;
import dev.evvano.EvvaNo;
import dev.evvano.network.ModNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class PlacementSession {
    /**
     * These flags notify clients and suppress drops while skipping shape updates; neighbour
     * updates are deferred to the UPDATING stage.
     */
    private static final int INITIAL_FLAGS = Block.UPDATE_CLIENTS
            | Block.UPDATE_SUPPRESS_DROPS | Block.UPDATE_KNOWN_SHAPE;

    private enum Stage { PLACING, UPDATING, ROLLING_BACK }

    private final UUID playerId;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final PlacementContext context;
    private final List<ResolvedBlock> blocks;
    private final int skippedBlocks;
    private Stage stage = Stage.PLACING;
    private int placeIndex;
    private int updateIndex;
    /**
     * -1 means no block needs rolling back; beginRollback sets the real start index.
     */
    private int rollbackIndex = -1;
    private String failureMessage;

    PlacementSession(ServerPlayer player, PlacementContext context,
                     PlacementPlan plan) {
        this.playerId = player.getUUID();
        this.server = player.server;
        // The level is fixed at start, so placement continues there even if the player moves or
        // logs out.
        this.level = player.serverLevel();
        this.context = context;
        this.blocks = plan.blocks();
        this.skippedBlocks = plan.skippedBlocks();
    }

    boolean tick() {
        return switch (stage) {
            case PLACING -> placeBatch();
            case UPDATING -> updateBatch();
            case ROLLING_BACK -> rollbackBatch();
        };
    }

    private boolean placeBatch() {
        for (int processed = 0; placeIndex < blocks.size()
                && processed++ < BlueprintLimits.BLOCKS_PER_TICK; ) {
            ResolvedBlock block = blocks.get(placeIndex);
            // Every destination must still be air when its turn comes; anything else aborts the
            // whole placement.
            if (!level.getBlockState(block.position()).isAir()) {
                beginRollback("The destination changed during placement; placed blocks were rolled back.");
                return false;
            }
            try {
                if (!level.setBlock(block.position(), block.state(), INITIAL_FLAGS)) {
                    beginRollback("A block refused placement; placed blocks were rolled back.");
                    return false;
                }
                // The index advances right after setBlock succeeds, so a block whose block-entity
                // load later fails is still included in the rollback.
                placeIndex++;

                CompoundTag data = block.blockEntityData();
                if (data == null) {
                    continue;
                }
                BlockEntity blockEntity = level.getBlockEntity(block.position());
                if (blockEntity == null) {
                    beginRollback("A block entity was not created; placed blocks were rolled back.");
                    return false;
                }
                blockEntity.loadWithComponents(data, level.registryAccess());
                blockEntity.setChanged();
            } catch (RuntimeException exception) {
                EvvaNo.LOGGER.error("Placement failed at {}", block.position(), exception);
                beginRollback("A block failed to restore safely; placed blocks were rolled back.");
                return false;
            }
        }
        if (placeIndex >= blocks.size()) {
            // Updates begin on the next tick, since this call returns false.
            stage = Stage.UPDATING;
        }
        return false;
    }

    private boolean updateBatch() {
        for (int processed = 0; updateIndex < blocks.size()
                && processed++ < BlueprintLimits.BLOCKS_PER_TICK; ) {
            ResolvedBlock block = blocks.get(updateIndex++);
            BlockState current = level.getBlockState(block.position());
            // Updates use whatever state is there now, not the planned state.
            level.sendBlockUpdated(block.position(), current, current, Block.UPDATE_ALL);
            level.updateNeighborsAt(block.position(), current.getBlock());
        }
        if (updateIndex < blocks.size()) {
            return false;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            // The undo record is kept only if the player is still online; the session finishes
            // either way.
            UndoManager.rememberCompleted(player, level, blocks, skippedBlocks, context);
        }
        EvvaNo.LOGGER.info("Placement complete: {} blocks, {} skipped",
                blocks.size(), skippedBlocks);
        return true;
    }

    private void beginRollback(String message) {
        failureMessage = message;
        // placeIndex - 1 is the last block that was set; a failure on the first block gives -1, so
        // rollback only sends the error.
        rollbackIndex = placeIndex - 1;
        stage = Stage.ROLLING_BACK;
    }

    private boolean rollbackBatch() {
        for (int processed = 0; rollbackIndex >= 0
                && processed++ < BlueprintLimits.BLOCKS_PER_TICK; ) {
            ResolvedBlock block = blocks.get(rollbackIndex--);
            // Only blocks still matching the planned state are removed, so positions changed since
            // placement are left alone.
            if (level.getBlockState(block.position()).equals(block.state())) {
                BlockRemovalSupport.removeWithoutDrops(
                        level, block.position(), block.state(),
                        Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        if (rollbackIndex >= 0) {
            return false;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) {
            // The failure is reported only if the player is online.
            ModNetwork.sendStatus(player, ModNetwork.ServerMessageKind.PLACEMENT_ERROR,
                    context.transferId(), failureMessage);
        }
        return true;
    }
}
