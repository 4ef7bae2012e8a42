// Stand-in for the game: data kept at one block position, saved to and loaded from a tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos position;

    protected BlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
        this.type = type;
        this.position = position.immutable();
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /**
     * No stand-in block entity reads its level, ticks or is saved with its chunk, so joining a
     * level, being removed or changing needs no bookkeeping.
     */
    public void setLevel(Level level) {
    }

    public void setRemoved() {
    }

    public void setChanged() {
    }

    public boolean onlyOpCanSetNbt() {
        return false;
    }

    /** The type id and position, then the block entity's own data. */
    public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        tag.putInt("x", position.getX());
        tag.putInt("y", position.getY());
        tag.putInt("z", position.getZ());
        saveAdditional(tag, registries);
        return tag;
    }

    public void loadWithComponents(CompoundTag tag, RegistryAccess registries) {
        // Only the block entity's own data is read here; the game's version also reads data
        // components from the tag.
        loadAdditional(tag, registries);
    }

    protected abstract void saveAdditional(CompoundTag tag, RegistryAccess registries);

    protected abstract void loadAdditional(CompoundTag tag, RegistryAccess registries);
}
