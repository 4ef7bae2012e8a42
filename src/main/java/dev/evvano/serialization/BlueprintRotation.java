/*
 * Represents the four quarter-turn orientations a blueprint can be placed in, each paired with the
 * game's own block Rotation. Stepping clockwise or counterclockwise wraps through the four values
 * by their quarter-turn count. For a given orientation, the footprint's width and depth swap on
 * odd turns, and block coordinates are remapped into that footprint. Block states are rotated so
 * that facing properties follow the turn. The doubled-center helpers let a rotated footprint be
 * re-anchored around the same center.
 */
package dev.evvano.serialization;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public enum BlueprintRotation {
    NONE(0, 0, Rotation.NONE),
    CLOCKWISE_90(1, 90, Rotation.CLOCKWISE_90),
    CLOCKWISE_180(2, 180, Rotation.CLOCKWISE_180),
    COUNTERCLOCKWISE_90(3, 270, Rotation.COUNTERCLOCKWISE_90);

    private final int quarterTurns;
    private final int degrees;
    private final Rotation vanillaRotation;

    BlueprintRotation(int quarterTurns, int degrees, Rotation vanillaRotation) {
        this.quarterTurns = quarterTurns;
        this.degrees = degrees;
        this.vanillaRotation = vanillaRotation;
    }

    public int quarterTurns() {
        return quarterTurns;
    }

    public int degrees() {
        return degrees;
    }

    public BlueprintRotation clockwise() {
        // Masking with 3 keeps the count in 0..3, so COUNTERCLOCKWISE_90 (3) wraps to 4 & 3 = 0,
        // NONE.
        return fromQuarterTurns((quarterTurns + 1) & 3);
    }

    public BlueprintRotation counterClockwise() {
        // Adding 3 instead of subtracting 1 avoids a negative count: NONE (0) gives 3 & 3 = 3,
        // COUNTERCLOCKWISE_90.
        return fromQuarterTurns((quarterTurns + 3) & 3);
    }

    /** Width of the model's footprint after applying this rotation. */
    public int width(SharedCreation creation) {
        return ((quarterTurns & 1) == 0) ? creation.width() : creation.depth();
    }

    /** Depth of the model's footprint after applying this rotation. */
    public int depth(SharedCreation creation) {
        return ((quarterTurns & 1) == 0) ? creation.depth() : creation.width();
    }

    /** Maps block coordinates into this rotation's orientation. */
    public BlockPos transform(int x, int y, int z, int width, int depth) {
        return switch (this) {
            case NONE -> new BlockPos(x, y, z);
            // width and depth are the unrotated sizes. For a model 3 wide and 2 deep, (0,y,0) maps
            // to (1,y,0) and (2,y,1) maps to (0,y,2), which stays inside the swapped 2-by-3
            // footprint.
            case CLOCKWISE_90 -> new BlockPos(depth - 1 - z, y, x);
            case CLOCKWISE_180 -> new BlockPos(width - 1 - x, y, depth - 1 - z);
            // For the same 3-by-2 model, (0,y,0) maps to (0,y,2).
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, width - 1 - x);
        };
    }

    public BlockState transform(BlockState state) {
        return state.rotate(vanillaRotation);
    }

    /** Center along one axis, doubled so half-block centers stay integral. */
    public static long doubledCenter(int originCoordinate, int size) {
        if (size <= 0) throw new IllegalArgumentException("Blueprint size must be positive.");
        // Doubling keeps half-block centers exact. Origin 10 with size 3 gives 22 (center 11), and
        // origin 10 with size 4 gives 23 (center 11.5).
        return originCoordinate * 2L + size - 1L;
    }

    /** Converts an exact doubled center back to the integer origin using floor semantics. */
    public static int originForDoubledCenter(long doubledCenter, int size) {
        if (size <= 0) throw new IllegalArgumentException("Blueprint size must be positive.");
        // Inverse of doubledCenter. floorDiv rounds toward negative infinity, so negative
        // coordinates round the same way as positive ones: center 23 with size 3 gives floor(21 /
        // 2) = 10. toIntExact throws if the result leaves int range.
        return Math.toIntExact(Math.floorDiv(doubledCenter - size + 1L, 2L));
    }

    public static BlueprintRotation fromQuarterTurns(int quarterTurns) {
        return switch (quarterTurns) {
            case 0 -> NONE;
            case 1 -> CLOCKWISE_90;
            case 2 -> CLOCKWISE_180;
            case 3 -> COUNTERCLOCKWISE_90;
            default -> throw new IllegalArgumentException("Rotation must be between 0 and 3 quarter turns.");
        };
    }
}
