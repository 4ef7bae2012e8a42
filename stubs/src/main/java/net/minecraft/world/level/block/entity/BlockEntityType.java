// Stand-in for the game: a kind of block entity and how to make one.
package net.minecraft.world.level.block.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = BuiltInRegistries.BLOCK_ENTITY_TYPE.register(
            ResourceLocation.withDefaultNamespace("chest"), new BlockEntityType<>(ChestBlockEntity::new));

    private final BiFunction<BlockPos, BlockState, T> factory;

    /**
     * Unlike the game's type, this keeps no set of blocks the type is valid for.
     */
    private BlockEntityType(BiFunction<BlockPos, BlockState, T> factory) {
        this.factory = factory;
    }

    public T create(BlockPos position, BlockState state) {
        return factory.apply(position, state);
    }
}
