/*
 * Checks the selection wand and the undo command in the game. The two corners 0,64,0 and 2,66,4
 * must give a box with its smallest corner at 0,64,0 and a volume of 45. After moving to the
 * Nether, one click must leave a selection in that dimension with no second corner. An undo with a
 * token that is not the current one must return 0 and be refused.
 */
package dev.evvano.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.evvano.Play;
import dev.evvano.selection.PlayerSelection;
import dev.evvano.selection.SelectionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class BlueprintCommandsTest extends Play {
    @Test
    void theWandSelectsTwoCornersAndACornerInAnotherDimensionResetsTheOther() {
        game.command("/setblock 0 64 0 minecraft:stone");
        game.command("/setblock 2 66 4 minecraft:stone");
        game.teleport(1.5, 65, 2.5);
        select(new BlockPos(0, 64, 0), new BlockPos(2, 66, 4));
        // The corners are inclusive: x 0..2, y 64..66 and z 0..4 give 3x3x5, which is 45 blocks.
        said("Position 2: 2, 66, 4 | 3x3x5 (45 blocks) | Press B");
        PlayerSelection selection = SelectionManager.get(game.player().getUUID()).orElseThrow();
        assertEquals(new BlockPos(0, 64, 0), selection.min());
        assertEquals(45L, selection.volume());

        game.changeDimension(Level.NETHER);
        game.command("/setblock 0 64 0 minecraft:stone");
        game.lookAt(new BlockPos(0, 64, 0));
        game.click(true);
        selection = SelectionManager.get(game.player().getUUID()).orElseThrow();
        assertEquals(Level.NETHER, selection.dimension());
        assertNull(selection.second());
    }

    @Test
    void anUndoTokenThatIsNotTheCurrentOneIsRefused() {
        assertEquals(0, game.command("/blueprintundo 12345"));
        said("That undo button is no longer active.");
    }
}
