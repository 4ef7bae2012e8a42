// Stand-in for the game: the square world border, centred on 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public final class WorldBorder {
    private final double size;

    public WorldBorder(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(BlockPos position) {
        double half = size / 2;
        return position.getX() >= -half && position.getX() + 1 <= half
                && position.getZ() >= -half && position.getZ() + 1 <= half;
    }
}
