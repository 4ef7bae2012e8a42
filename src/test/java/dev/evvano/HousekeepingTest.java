/*
 * Drives one import session to its expiry and then quits. A single stone block is selected,
 * exported and its code copied, then imported back from the clipboard until the preview is ready.
 * Letting 6001 ticks pass must make Enter report an expired session. Quitting must then leave the
 * player with no selection and the client with no preview.
 */
package dev.evvano;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.client.PreviewState;
import dev.evvano.selection.SelectionManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class HousekeepingTest extends Play {
    @Test
    void anImportExpiresAfter6000TicksAndLeavingClearsThePlayersState() {
        BlockPos stone = new BlockPos(0, 64, 3);
        game.command("/setblock 0 64 3 minecraft:stone");
        select(stone, stone);
        export();
        game.clickButton("Copy Code");
        game.clickButton("Done");
        game.clickButton("Close");
        game.look(180, 0);
        importClipboard();
        said("Preview ready.");

        // 6001 ticks is one past the 6000-tick lifetime in the test's name, so the session has
        // only just run out.
        game.tick(6001);
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.settle();
        said("This import session has expired. Paste the code again.");

        // The UUID is taken before quit so that the selection can still be looked up by it
        // afterwards.
        UUID player = game.player().getUUID();
        game.quit();
        assertTrue(SelectionManager.get(player).isEmpty());
        assertNull(PreviewState.get());
    }
}
