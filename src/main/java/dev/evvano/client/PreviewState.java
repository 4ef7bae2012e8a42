/*
 * Holds the single active client-side blueprint preview. It keeps the shared creation, its origin
 * and rotation, the palette resolved and then rotated, per-palette model failures, lazily built
 * block entities and the latest render counts. Static methods install, read and clear the one
 * instance, and replacing or clearing it first marks its cached block entities removed. World
 * positions are computed on demand from rotation and origin. A doubled footprint centre in X and Z
 * lets rotations pivot around the centre rather than the corner. Every move or rotation discards
 * the cached block entities, which were built at the old positions.
 */
package dev.evvano.client;

import dev.evvano.serialization.BlueprintRotation;
import dev.evvano.serialization.SharedBlock;
import dev.evvano.serialization.SharedCreation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PreviewState {

    /**
     * The one preview shown on this client, or null when none is active.
     */
    private static PreviewState active;

    private final int transferId;
    private final SharedCreation creation;
    /**
     * Palette states resolved from the creation; air and unresolvable entries are stored as null,
     * and null means missing everywhere else.
     */
    private final BlockState[] basePalette;
    /**
     * basePalette transformed by the current rotation, rebuilt on each turn; all rendering and
     * lookups read this array.
     */
    private final BlockState[] rotatedPalette;
    /**
     * Set per palette entry once its model throws during rendering, and never cleared for this
     * preview.
     */
    private final boolean[] modelFailed;
    /**
     * Keyed by the block's index in creation.blocks(); valid only for the current origin and
     * rotation.
     */
    private final Map<Integer, BlockEntity> blockEntityCache = new HashMap<>();
    /**
     * Indexes whose entity could not be built or rendered; cleared together with the cache, so a
     * move gives them another try.
     */
    private final Set<Integer> blockEntityFailed = new HashSet<>();
    /**
     * Counted once at construction. Rotation keeps null entries null, so the count stays correct.
     */
    private final int missingBlockCount;
    private BlockPos origin;
    /**
     * Stored doubled so that a centre falling between two blocks is still held exactly as an
     * integer.
     */
    private long doubledCenterX;
    private long doubledCenterZ;
    private BlueprintRotation rotation;
    private int collisionCount;
    private int texturedBlockCount;
    private boolean placementRequested;

    private PreviewState(
            int transferId,
            SharedCreation creation,
            BlockPos origin,
            BlueprintRotation initialRotation) {
        this.transferId = transferId;
        this.creation = creation;
        this.origin = origin.immutable();
        this.rotation = initialRotation;
        this.basePalette = new BlockState[creation.palette().size()];
        this.rotatedPalette = new BlockState[creation.palette().size()];
        this.modelFailed = new boolean[creation.palette().size()];
        int missing = 0;
        // Air is filtered out here, so an air palette entry is treated and counted like an
        // unresolved block.
        for (int index = 0; index < basePalette.length; index++) {
            basePalette[index] = creation.palette().get(index).resolve()
                    .filter(state -> !state.isAir())
                    .orElse(null);
        }
        for (SharedBlock block : creation.blocks()) {
            if (basePalette[block.paletteIndex()] == null) {
                missing++;
            }
        }
        this.missingBlockCount = missing;
        // The centre is taken from the starting origin, and the rotated palette can only be built
        // after basePalette is filled.
        resetCenterFromOrigin();
        rebuildRotatedPalette();
    }

    public static PreviewState start(
            int transferId, SharedCreation creation, BlockPos origin) {
        // A new preview starts unrotated; startRestored takes a saved rotation instead.
        return startRestored(transferId, creation, origin, BlueprintRotation.NONE);
    }

    public static PreviewState startRestored(
            int transferId,
            SharedCreation creation,
            BlockPos origin,
            BlueprintRotation rotation) {
        // The previous preview's block entities are marked removed before it is replaced.
        if (active != null) {
            active.disposeBlockEntities();
        }
        active = new PreviewState(transferId, creation, origin, rotation);
        return active;
    }

    public static PreviewState get() {
        return active;
    }

    public static void clear() {
        if (active != null) {
            active.disposeBlockEntities();
        }
        active = null;
    }

    public int transferId() {
        return transferId;
    }

    public SharedCreation creation() {
        return creation;
    }

    public BlockPos origin() {
        return origin;
    }

    public boolean paletteAvailable(int index) {
        return stateForPalette(index) != null;
    }

    /**
     * Out-of-range indexes return null and are treated as missing rather than throwing.
     */
    public BlockState stateForPalette(int index) {
        return index >= 0 && index < rotatedPalette.length ? rotatedPalette[index] : null;
    }

    /**
     * The rotation maps the block's coordinates using the creation's width and depth, and the
     * result is offset by the origin.
     */
    public BlockPos positionOf(SharedBlock block) {
        BlockPos relative = rotation.transform(
                block.x(),
                block.y(),
                block.z(),
                creation.width(),
                creation.depth());
        return origin.offset(relative);
    }

    public BlueprintRotation rotation() {
        return rotation;
    }

    public int width() {
        return rotation.width(creation);
    }

    public int height() {
        return creation.height();
    }

    public int depth() {
        return rotation.depth(creation);
    }

    /**
     * Order matters: the new rotation must be set before recenterOrigin reads the rotated width
     * and depth, and the palette is rebuilt for that rotation.
     */
    public void rotateClockwise() {
        disposeBlockEntities();
        rotation = rotation.clockwise();
        recenterOrigin();
        rebuildRotatedPalette();
    }

    public void rotateCounterClockwise() {
        disposeBlockEntities();
        rotation = rotation.counterClockwise();
        recenterOrigin();
        rebuildRotatedPalette();
    }

    /**
     * The centre moves by twice the step because it is doubled, and Y does not affect it. For
     * example, move(1, 0, -2) adds 2 to doubledCenterX and -4 to doubledCenterZ.
     */
    public void move(int x, int y, int z) {
        disposeBlockEntities();
        origin = origin.offset(x, y, z);
        doubledCenterX += x * 2L;
        doubledCenterZ += z * 2L;
    }

    public void moveTo(BlockPos newOrigin) {
        disposeBlockEntities();
        origin = newOrigin.immutable();
        // A jump recomputes the centre from the new origin instead of shifting the old centre.
        resetCenterFromOrigin();
    }

    public int missingBlockCount() {
        return missingBlockCount;
    }

    public Optional<ResourceLocation> missingBlockLookedAt(
            Vec3 start, Vec3 direction, double distance) {
        // Returns empty at once when nothing is missing or when the direction is nearly zero and
        // gives no usable heading.
        if (missingBlockCount == 0 || direction.lengthSqr() < 0.0001) {
            return Optional.empty();
        }
        Vec3 end = start.add(direction.normalize().scale(distance));
        ResourceLocation closestId = null;
        double closestDistance = Double.MAX_VALUE;
        for (SharedBlock block : creation.blocks()) {
            if (paletteAvailable(block.paletteIndex())) {
                continue;
            }
            BlockPos position = positionOf(block);
            // Each missing cell, grown by 0.01, is clipped against the segment. The nearest hit by
            // squared distance wins, so a missing block behind another missing block is not
            // reported.
            Optional<Vec3> hit = new AABB(position).inflate(0.01).clip(start, end);
            if (hit.isEmpty()) {
                continue;
            }
            double hitDistance = start.distanceToSqr(hit.get());
            if (hitDistance < closestDistance) {
                closestDistance = hitDistance;
                closestId = creation.palette().get(block.paletteIndex()).blockId();
            }
        }
        return Optional.ofNullable(closestId);
    }

    public int collisionCount() {
        return collisionCount;
    }

    public int texturedBlockCount() {
        return texturedBlockCount;
    }

    public void updateRenderStats(int collisions, int texturedBlocks) {
        // Negative inputs are stored as zero.
        this.collisionCount = Math.max(0, collisions);
        this.texturedBlockCount = Math.max(0, texturedBlocks);
    }

    public boolean placementRequested() {
        return placementRequested;
    }

    public void setPlacementRequested(boolean value) {
        this.placementRequested = value;
    }

    public boolean modelFailed(int paletteIndex) {
        return paletteIndex >= 0
                && paletteIndex < modelFailed.length
                && modelFailed[paletteIndex];
    }

    public void markModelFailed(int paletteIndex) {
        if (paletteIndex >= 0 && paletteIndex < modelFailed.length) {
            modelFailed[paletteIndex] = true;
        }
    }

    /**
     * Returns the cached entity, or builds one at the block's current world position from its
     * stored data and caches it. Any failure adds the index to blockEntityFailed, so it is not
     * retried until the cache is cleared.
     */
    public Optional<BlockEntity> blockEntityFor(int blockIndex, Minecraft minecraft) {
        if (blockIndex < 0
                || blockIndex >= creation.blocks().size()
                || blockEntityFailed.contains(blockIndex)
                || minecraft.level == null) {
            return Optional.empty();
        }
        BlockEntity cached = blockEntityCache.get(blockIndex);
        if (cached != null) {
            return Optional.of(cached);
        }

        SharedBlock block = creation.blocks().get(blockIndex);
        CompoundTag data = block.blockEntityData();
        BlockState state = stateForPalette(block.paletteIndex());
        if (data == null || state == null || !(state.getBlock() instanceof EntityBlock entityBlock)) {
            blockEntityFailed.add(blockIndex);
            return Optional.empty();
        }

        BlockPos position = positionOf(block);
        BlockEntity blockEntity = null;
        try {
            blockEntity = entityBlock.newBlockEntity(position, state);
            if (blockEntity == null) {
                blockEntityFailed.add(blockIndex);
                return Optional.empty();
            }
            // The tag gets the current world position written into x, y and z before loading, so
            // the loaded entity matches the rotated and moved cell.
            data.putInt("x", position.getX());
            data.putInt("y", position.getY());
            data.putInt("z", position.getZ());
            blockEntity.setLevel(minecraft.level);
            blockEntity.loadWithComponents(data, minecraft.level.registryAccess());
            blockEntityCache.put(blockIndex, blockEntity);
            return Optional.of(blockEntity);
        } catch (RuntimeException exception) {
            // A partly built entity is marked removed before the index is recorded as failed.
            if (blockEntity != null) {
                blockEntity.setRemoved();
            }
            blockEntityFailed.add(blockIndex);
            return Optional.empty();
        }
    }

    public void markBlockEntityFailed(int blockIndex) {
        BlockEntity failed = blockEntityCache.remove(blockIndex);
        if (failed != null) {
            failed.setRemoved();
        }
        blockEntityFailed.add(blockIndex);
    }

    private void rebuildRotatedPalette() {
        for (int index = 0; index < basePalette.length; index++) {
            BlockState state = basePalette[index];
            // Null stays null, so missing entries remain missing in every rotation.
            rotatedPalette[index] = state == null ? null : rotation.transform(state);
        }
    }

    private void resetCenterFromOrigin() {
        doubledCenterX = BlueprintRotation.doubledCenter(origin.getX(), width());
        doubledCenterZ = BlueprintRotation.doubledCenter(origin.getZ(), depth());
    }

    private void recenterOrigin() {
        // Keeps Y and recomputes X and Z from the stored centre, so a footprint with the new width
        // and depth stays centred where the old one was.
        origin = new BlockPos(
                BlueprintRotation.originForDoubledCenter(doubledCenterX, width()),
                origin.getY(),
                BlueprintRotation.originForDoubledCenter(doubledCenterZ, depth()));
    }

    /**
     * Marks every cached entity removed and forgets past failures, because positions written into
     * the entities no longer match after a move or rotation.
     */
    private void disposeBlockEntities() {
        for (BlockEntity blockEntity : blockEntityCache.values()) {
            blockEntity.setRemoved();
        }
        blockEntityCache.clear();
        blockEntityFailed.clear();
    }
}
