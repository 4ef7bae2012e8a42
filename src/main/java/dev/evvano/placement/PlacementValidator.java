/*
 * Checks, without touching the world, that a shared creation can be placed at an origin and
 * rotation, and turns it into a PlacementPlan of concrete blocks plus a skipped count. validate
 * first requires a player allowed to modify the world and, unless allowMissing is set, full
 * compatibility. It then resolves the palette and transforms each block's position and state. The
 * whole plan is rejected on the first kept block that lands outside the world or border, in an
 * unloaded chunk, or on a non-air block. Blocks with imported block-entity data go through
 * validateBlockEntity, which proves the data matches and loads into a throwaway entity.
 */
package dev.evvano.placement;

import dev.evvano.EvvaNo;
import dev.evvano.compatibility.CompatibilityResult;
import dev.evvano.serialization.BlueprintException;
import dev.evvano.serialization.BlueprintRotation;
import dev.evvano.serialization.SharedBlock;
import dev.evvano.serialization.SharedCreation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlacementValidator {
    private PlacementValidator() {
    }

    /**
     * Creative mode or permission level 2 both qualify here, but validateBlockEntity separately
     * demands level 2 for operator-only data even in Creative.
     */
    public static boolean canModifyWorld(ServerPlayer player) {
        return player.isCreative() || player.hasPermissions(2);
    }

    public static PlacementPlan validate(ServerPlayer player, SharedCreation creation,
                                         CompatibilityResult compatibility, boolean allowMissing,
                                         BlockPos origin, BlueprintRotation rotation) throws BlueprintException {
        if (!canModifyWorld(player)) {
            throw new BlueprintException("Placement requires Creative mode or operator permission because copied NBT can contain items.");
        }
        if (!compatibility.fullyCompatible() && !allowMissing) {
            throw new BlueprintException("Missing content must be reviewed before placement.");
        }
        ServerLevel level = player.serverLevel();
        boolean[] available = compatibility.availablePalette();
        // Entries flagged unavailable, or whose resolve() is empty, stay null, and every block
        // pointing at them is counted as skipped below instead of failing the placement.
        BlockState[] resolvedPalette = new BlockState[creation.palette().size()];
        for (int index = 0; index < resolvedPalette.length; index++) {
            if (available[index]) {
                resolvedPalette[index] = creation.palette().get(index).resolve().orElse(null);
            }
        }
        List<ResolvedBlock> prepared = new ArrayList<>(creation.blocks().size() - compatibility.missingBlockCount());
        int skipped = 0;
        for (SharedBlock block : creation.blocks()) {
            BlockState state = resolvedPalette[block.paletteIndex()];
            // Air entries are dropped as well, so skipped counts both unresolvable and air blocks.
            if (state == null || state.isAir()) {
                skipped++;
                continue;
            }
            // The block's local coordinates are rotated within the creation's width and depth, and
            // then added to origin; the state gets the same rotation.
            BlockPos relative = rotation.transform(block.x(), block.y(), block.z(),
                    creation.width(), creation.depth());
            BlockPos target = origin.offset(relative);
            state = rotation.transform(state);
            // Every check throws on the first failing block, so a plan is only returned when all
            // kept blocks passed all of them.
            if (!level.isInWorldBounds(target) || !level.getWorldBorder().isWithinBounds(target)) {
                throw new BlueprintException("Creation would extend outside the world or its border.");
            }
            // Shifting by 4 floors block coordinates to chunk coordinates, e.g. x = 31 gives chunk
            // 1 and x = -1 gives chunk -1.
            if (!level.hasChunk(target.getX() >> 4, target.getZ() >> 4)) {
                throw new BlueprintException("Every destination chunk must be loaded before placement.");
            }
            if (!level.getBlockState(target).isAir()) {
                EvvaNo.LOGGER.warn("Placement rejected: collision at {}", target);
                throw new BlueprintException("Cannot place creation: it overlaps existing blocks. Move the preview and try again.");
            }
            CompoundTag nbt = validateBlockEntity(player, level, target, state, block.blockEntityData());
            prepared.add(new ResolvedBlock(target, state, nbt));
        }
        // A creation whose blocks were all skipped is an error rather than an empty plan.
        if (prepared.isEmpty()) {
            throw new BlueprintException("No compatible blocks are available to place.");
        }
        return new PlacementPlan(prepared, skipped);
    }

    /**
     * Returns null when there is no imported data. Otherwise it returns a position-rewritten copy,
     * but only after checking the block is an EntityBlock, the tag's id equals the type that block
     * creates, operator-only data is allowed for this player, and the data loads without throwing.
     */
    private static CompoundTag validateBlockEntity(ServerPlayer player, ServerLevel level,
                                                   BlockPos target, BlockState state,
                                                   CompoundTag importedData) throws BlueprintException {
        if (importedData == null) {
            return null;
        }
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) {
            throw new BlueprintException("Imported NBT does not match block " + state.getBlock() + ".");
        }
        // Works on a copy, so the caller's tag is untouched; x, y and z are overwritten so the
        // saved position is the destination rather than whatever the tag held.
        CompoundTag data = importedData.copy();
        data.putInt("x", target.getX());
        data.putInt("y", target.getY());
        data.putInt("z", target.getZ());
        BlockEntity testEntity;
        try {
            testEntity = entityBlock.newBlockEntity(target, state);
        } catch (RuntimeException exception) {
            throw new BlueprintException("Could not validate a block entity before placement.", exception);
        }
        if (testEntity == null) {
            throw new BlueprintException("A block entity could not be created during validation.");
        }
        ResourceLocation expectedType = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(testEntity.getType());
        // Ids that tryParse cannot read give null and are rejected like a mismatched type.
        ResourceLocation importedType = ResourceLocation.tryParse(data.getString("id"));
        if (importedType == null || !expectedType.equals(importedType)) {
            throw new BlueprintException("Block-entity type " + importedType + " does not match expected type " + expectedType + ".");
        }
        // Only permission level 2 counts here, so Creative mode alone is not enough for such block
        // entities.
        if (testEntity.onlyOpCanSetNbt() && !player.hasPermissions(2)) {
            throw new BlueprintException("This creation contains operator-only block data.");
        }
        try {
            testEntity.setLevel(level);
            // The test entity loads its own copy, so nothing loading does to the tag reaches the
            // data returned below.
            testEntity.loadWithComponents(data.copy(), level.registryAccess());
        } catch (RuntimeException exception) {
            EvvaNo.LOGGER.warn("Block-entity validation failed at {}", target, exception);
            throw new BlueprintException("A block entity could not safely restore its saved data. Nothing was placed.", exception);
        } finally {
            // Runs whether loading succeeded or threw; the temporary entity is only given the
            // level, never added to it.
            testEntity.setRemoved();
        }
        return data;
    }
}
