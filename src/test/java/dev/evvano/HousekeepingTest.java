package dev.evvano;

import static dev.evvano.Play.said;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.client.PreviewState;
import dev.evvano.selection.SelectionManager;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.StandInGame;

class HousekeepingTest {
    @TempDir
    Path gameDirectory;

    @Test
    void anImportExpiresAfter6000TicksAndLeavingClearsThePlayersState() throws ReflectiveOperationException {
        StandInGame game = Play.start(gameDirectory, false);
        BlockPos stone = new BlockPos(0, 64, 3);
        game.command("/setblock 0 64 3 minecraft:stone");
        Play.select(game, stone, stone);
        Play.export(game);
        game.clickButton("Copy Code");
        game.clickButton("Done");
        game.clickButton("Close");
        game.look(180, 0);
        Play.importClipboard(game);
        said(game, "Preview ready.");

        game.tick(6001);
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.settle();
        said(game, "This import session has expired. Paste the code again.");

        UUID player = game.player().getUUID();
        game.quit();
        assertTrue(SelectionManager.get(player).isEmpty());
        assertNull(PreviewState.get());
    }
}
