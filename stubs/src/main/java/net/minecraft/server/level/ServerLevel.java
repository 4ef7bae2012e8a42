// Stand-in for the game: a dimension of the integrated server; chunks near a player count as loaded.
package net.minecraft.server.level;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public class ServerLevel extends Level {
    /** Chunks within this many chunks of a player in this level are loaded. */
    public static final int VIEW_DISTANCE = 8;

    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, new HashMap<>(), new HashMap<>(), new WorldBorder(59_999_968));
        this.server = server;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return server.getPlayerList().getPlayers().stream().anyMatch(player -> player.serverLevel() == this
                && Math.abs((player.blockPosition().getX() >> 4) - chunkX) <= VIEW_DISTANCE
                && Math.abs((player.blockPosition().getZ() >> 4) - chunkZ) <= VIEW_DISTANCE);
    }

    /** The client level shares these blocks, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos position, BlockState oldState, BlockState newState, int flags) {
    }

    /** No stand-in block reacts to its neighbours. */
    public void updateNeighborsAt(BlockPos position, Block block) {
    }
}
