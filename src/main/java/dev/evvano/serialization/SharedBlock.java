package dev.evvano.serialization;

import net.minecraft.nbt.CompoundTag;

/**
 * One block of a creation, at offsets from the selection's minimum corner. Like ResolvedBlock, the
 * block-entity tag is copied on the way in and on the way out, so a caller that writes into the tag
 * it gets cannot change the creation.
 */
public record SharedBlock(int x, int y, int z, int paletteIndex, CompoundTag blockEntityData) {
    public SharedBlock {
        // Copied on the way in, so later writes to the caller's tag do not reach the record.
        blockEntityData = blockEntityData == null ? null : blockEntityData.copy();
    }

    public CompoundTag blockEntityData() {
        return blockEntityData == null ? null : blockEntityData.copy();
    }

    /**
     * Checks for a tag without making the copy that blockEntityData() makes.
     */
    public boolean hasBlockEntityData() {
        return blockEntityData != null;
    }
}
