/*
 * Copies a completed selection out of a loaded server level into a SharedCreation. It first checks
 * that the selection is complete and in this level's dimension, within the size limits, inside
 * build height and over loaded chunks, and it reads no block until all of these pass. It then
 * walks every position in the box, skipping air and giving each distinct block state a palette
 * index. Each block is stored at its offset from the minimum corner, along with any block entity
 * data. Block count, palette size and block-entity data size are limited during the scan, and any
 * failure ends the capture with a BlueprintException.
 */
package dev.evvano.serialization;

import dev.evvano.BlueprintLimits;
import dev.evvano.EvvaNo;
import dev.evvano.selection.PlayerSelection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class CreationCaptureService {
    private CreationCaptureService() {}

    public static SharedCreation capture(ServerLevel level, PlayerSelection selection) throws BlueprintException {
        // Comparing dimensions stops corners picked in one dimension from being read out of
        // another level.
        if (!selection.complete() || !selection.dimension().equals(level.dimension())) {
            throw new BlueprintException("Select two corners in your current dimension first.");
        }
        if (selection.width() > BlueprintLimits.MAX_DIMENSION || selection.height() > BlueprintLimits.MAX_DIMENSION
                || selection.depth() > BlueprintLimits.MAX_DIMENSION || selection.volume() > BlueprintLimits.MAX_VOLUME) {
            throw new BlueprintException(
                    "Selection is too large. Maximum side: 256, maximum volume: 262144.");
        }

        BlockPos min = selection.min();
        BlockPos max = selection.max();
        // The maximum build height is exclusive, so a top corner equal to it lies outside the
        // world.
        if (min.getY() < level.getMinBuildHeight() || max.getY() >= level.getMaxBuildHeight()) {
            throw new BlueprintException("Selection extends outside the world's build height.");
        }
        // Checking up front means the scan only reads chunks that are already loaded.
        if (!allChunksLoaded(level, min, max)) {
            throw new BlueprintException("Every selected chunk must be loaded before exporting.");
        }

        Map<BlockState, Integer> paletteIndexes = new HashMap<>();
        List<PaletteEntry> palette = new ArrayList<>();
        List<SharedBlock> blocks = new ArrayList<>();
        int blockEntityCount = 0;
        int totalNbtBytes = 0;

        // The box includes both corners. betweenClosed yields one reused mutable position, which
        // is why each position is used only within its own iteration and never stored.
        for (BlockPos worldPosition : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(worldPosition);
            if (state.isAir()) continue;
            // The check runs before the add, so exactly MAX_BLOCKS non-air blocks pass and the
            // next one fails.
            if (blocks.size() >= BlueprintLimits.MAX_BLOCKS) {
                throw new BlueprintException("Selection contains more than 100000 blocks.");
            }

            // A new state gets the next index in first-seen order, so indexes start at 0 and match
            // positions in the palette list.
            int paletteIndex = paletteIndexes.computeIfAbsent(state, ignored -> {
                int index = palette.size();
                palette.add(PaletteEntry.from(state));
                return index;
            });
            // The check runs after the add, so the first state beyond the limit fails.
            if (palette.size() > BlueprintLimits.MAX_PALETTE_ENTRIES) {
                throw new BlueprintException("Selection contains too many unique block states.");
            }

            CompoundTag blockEntityData = null;
            BlockEntity blockEntity = level.getBlockEntity(worldPosition);
            if (blockEntity != null) {
                blockEntityData = blockEntity.saveWithFullMetadata(level.registryAccess());
                // Absolute coordinates are removed so the data does not depend on where the
                // creation was taken from; the position survives only as the block's offset.
                blockEntityData.remove("x");
                blockEntityData.remove("y");
                blockEntityData.remove("z");
                try {
                    // Size is measured by encoding the tag with CreationCodec.writeNbt, so both
                    // limits are in encoded bytes.
                    int nbtBytes = CreationCodec.writeNbt(blockEntityData).length;
                    if (nbtBytes > BlueprintLimits.MAX_BLOCK_ENTITY_BYTES) {
                        throw new BlueprintException(
                                "Block entity at " + worldPosition.toShortString() + " contains too much data.");
                    }
                    // Each block entity must fit its own limit, and this running total must also
                    // fit the limit across all of them.
                    totalNbtBytes += nbtBytes;
                    if (totalNbtBytes > BlueprintLimits.MAX_TOTAL_BLOCK_ENTITY_BYTES) {
                        throw new BlueprintException(
                                "Selected block entities contain too much data to share safely.");
                    }
                } catch (IOException exception) {
                    // Encoding failures are wrapped, so callers only ever see BlueprintException.
                    throw new BlueprintException(
                            "Could not serialize block entity at " + worldPosition.toShortString() + ".", exception);
                }
                blockEntityCount++;
            }
            // Offsets are taken from the minimum corner: with min (100,64,-20), a block at
            // (102,65,-18) is stored at (2,1,2).
            blocks.add(new SharedBlock(
                    worldPosition.getX() - min.getX(),
                    worldPosition.getY() - min.getY(),
                    worldPosition.getZ() - min.getZ(),
                    paletteIndex,
                    blockEntityData));
        }

        // An empty list here means every position in the box was air.
        if (blocks.isEmpty()) {
            throw new BlueprintException("The selected region contains only air.");
        }

        // Records the codec format version and the running game version name, together with the
        // selection's sizes.
        SharedCreation creation = new SharedCreation(
                CreationCodec.FORMAT_VERSION,
                SharedConstants.getCurrentVersion().getName(),
                selection.width(),
                selection.height(),
                selection.depth(),
                palette,
                blocks);
        EvvaNo.LOGGER.info(
                "Exported creation: {} blocks, {} palette entries, {} block entities",
                blocks.size(), palette.size(), blockEntityCount);
        return creation;
    }

    private static boolean allChunksLoaded(ServerLevel level, BlockPos min, BlockPos max) {
        // Shifting right by 4 turns block coordinates into chunk coordinates with floor rounding,
        // so x = -1 falls in chunk -1 and x = 15 in chunk 0. The two loops cover every chunk
        // column the box touches.
        for (int chunkX = min.getX() >> 4; chunkX <= (max.getX() >> 4); chunkX++) {
            for (int chunkZ = min.getZ() >> 4; chunkZ <= (max.getZ() >> 4); chunkZ++) {
                // Returns at the first chunk column that is not present.
                if (!level.hasChunk(chunkX, chunkZ)) return false;
            }
        }
        return true;
    }
}
