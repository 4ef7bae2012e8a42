// Stand-in for the game: a dimension's blocks and block entities, held in memory and all air at first.
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:dimension", ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft:dimension", ResourceLocation.withDefaultNamespace("the_nether"));
    /**
     * These limits are the same for every dimension. In the game the nether spans y 0 to 256.
     */
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final WorldBorder worldBorder;

    protected Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks,
                    Map<BlockPos, BlockEntity> blockEntities, WorldBorder worldBorder) {
        this.dimension = dimension;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.worldBorder = worldBorder;
    }

    /** The client level of a dimension shares its server level's blocks, standing in for the game's syncing. */
    protected Level(Level shared) {
        this(shared.dimension, shared.blocks, shared.blockEntities, shared.worldBorder);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public boolean isInWorldBounds(BlockPos position) {
        // Because of the absolute value, an x or z of exactly -30,000,000 is out of bounds here.
        // The game accepts it and stops at 29,999,999 on the positive side.
        return position.getY() >= MIN_BUILD_HEIGHT && position.getY() < MAX_BUILD_HEIGHT
                && Math.abs(position.getX()) < 30_000_000 && Math.abs(position.getZ()) < 30_000_000;
    }

    public BlockState getBlockState(BlockPos position) {
        return blocks.getOrDefault(position, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos position) {
        return blockEntities.get(position);
    }

    /**
     * Changes the block and returns whether it changed. A different block drops the old block
     * entity; a block with a block entity gets a new one when none is there. Drops are not made.
     */
    public boolean setBlock(BlockPos position, BlockState state, int flags) {
        // The flags argument is never read. The game uses it to choose client updates, neighbour
        // updates and shape updates.
        BlockState old = getBlockState(position);
        if (!isInWorldBounds(position) || old.equals(state)) {
            return false;
        }
        position = position.immutable();
        BlockEntity oldEntity = blockEntities.get(position);
        if (oldEntity != null && old.getBlock() != state.getBlock()) {
            blockEntities.remove(position);
            oldEntity.setRemoved();
        }
        if (state.isAir()) {
            blocks.remove(position);
        } else {
            blocks.put(position, state);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock && !blockEntities.containsKey(position)) {
            BlockEntity created = entityBlock.newBlockEntity(position, state);
            created.setLevel(this);
            blockEntities.put(position, created);
        }
        return true;
    }
}
