package dev.evvano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.client.EvvaNoClient;
import dev.evvano.client.PreviewState;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.lwjgl.glfw.GLFW;

import standin.StandInGame;

/**
 * Plays the mod in the stand-in game. Each test class runs in a JVM of its own and starts one game.
 */
public final class Play {
    private Play() {
    }

    public static StandInGame start(Path gameDirectory, boolean extraBlocks) throws ReflectiveOperationException {
        return StandInGame.start(gameDirectory, extraBlocks, List.of(EvvaNo.class.getName(), EvvaNoClient.class.getName()));
    }

    /**
     * Closes any screen and cancels any preview, so a test starts from the plain world. X is pressed
     * only with a preview open: the mod leaves its preview keys' clicks queued while there is none.
     */
    public static void reset(StandInGame game) {
        game.client().setScreen(null);
        if (PreviewState.get() != null) {
            game.press(GLFW.GLFW_KEY_X, 0, 1);
        }
        game.settle();
        game.messages();
    }

    /** Asserts that a chat or action-bar line since the last read contains the text, and returns them all. */
    public static String said(StandInGame game, String text) {
        String messages = String.join("\n", game.messages());
        assertTrue(messages.contains(text), () -> "expected \"" + text + "\" in:\n" + messages);
        return messages;
    }

    /** Takes the wand and clicks both corners, which must be blocks. */
    public static void select(StandInGame game, BlockPos first, BlockPos second) {
        game.command("/wand");
        game.lookAt(first);
        game.click(true);
        game.lookAt(second);
        game.click(false);
        game.settle();
    }

    /** Opens the menu with B and exports the selection; the code screen is left open. */
    public static void export(StandInGame game) {
        game.press(GLFW.GLFW_KEY_B, 0, 1);
        game.clickButton("Export Selected Region");
        game.settle();
    }

    /** From no screen, pastes the clipboard into Import Code and checks it. */
    public static void importClipboard(StandInGame game) {
        game.press(GLFW.GLFW_KEY_B, 0, 1);
        game.clickButton("Import Code");
        game.clickButton("Paste Clipboard");
        game.clickButton("Import & Check");
        game.settle();
    }

    public static boolean isAir(StandInGame game, BlockPos position) {
        return game.player().serverLevel().getBlockState(position).equals(Blocks.AIR.defaultBlockState());
    }
}
