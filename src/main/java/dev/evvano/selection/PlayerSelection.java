package dev.evvano.selection;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A player's two wand corners in one dimension; either may still be null. The sizes count blocks
 * with both corners included, so corners 0,64,0 and 2,66,4 give 3 x 3 x 5.
 */
public record PlayerSelection(ResourceKey<Level> dimension, BlockPos first, BlockPos second) {
    public boolean complete() {
        return first != null && second != null;
    }

    /**
     * min, max and the sizes need complete(); with a null corner they throw NullPointerException.
     */
    public BlockPos min() {
        return new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()),
                Math.min(first.getZ(), second.getZ()));
    }

    public BlockPos max() {
        return new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()),
                Math.max(first.getZ(), second.getZ()));
    }

    public int width() {
        // The +1 counts both corners, so a single-block selection has width 1.
        return max().getX() - min().getX() + 1;
    }

    public int height() {
        return max().getY() - min().getY() + 1;
    }

    public int depth() {
        return max().getZ() - min().getZ() + 1;
    }

    /** A long, since three sides of up to 30 million blocks overflow an int. */
    public long volume() {
        // The cast comes first so the multiplications run in long; casting after an int product
        // would be too late.
        return (long) width() * height() * depth();
    }
}
