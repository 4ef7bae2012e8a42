// Stand-in for the game: a quarter-turn rotation about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Direction rotate(Direction direction) {
        // The constants are declared in clockwise quarter turns: 0, 1, 2 and 3.
        for (int turn = 0; turn < ordinal(); turn++) {
            direction = direction.getClockWise();
        }
        return direction;
    }
}
