package dev.evvano;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.client.EvvaNoClient;
import dev.evvano.client.PreviewState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.StandInGame;

/**
 * Plays the mod in the stand-in game. Each test class runs in a JVM of its own and starts one game,
 * with the mod loaded as the game loads it; each test starts from the plain world.
 */
public abstract class Play {
    /**
     * Static, so the one game of the class keeps one directory across all its tests.
     */
    @TempDir
    protected static Path gameDirectory;
    protected static StandInGame game;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        // The mod's common and client entry classes, loaded as the game loads them.
        game = StandInGame.start(gameDirectory, false, List.of(EvvaNo.class.getName(), EvvaNoClient.class.getName()));
    }

    @BeforeEach
    void startFromThePlainWorld() {
        reset();
    }

    /**
     * Closes any screen and cancels any preview, so a test starts from the plain world. X is pressed
     * only with a preview open: the mod leaves its preview keys' clicks queued while there is none.
     */
    private static void reset() {
        game.client().setScreen(null);
        if (PreviewState.get() != null) {
            game.press(GLFW.GLFW_KEY_X, 0, 1);
        }
        // Settle lets the cancel take effect; reading the messages then drops them, so said sees
        // only this test's lines.
        game.settle();
        game.messages();
    }

    /** Asserts that a chat or action-bar line since the last read contains the text, and returns them all. */
    protected static String said(String text) {
        // Reading the messages starts a new window, so two said calls in a row never see the same
        // line.
        String messages = String.join("\n", game.messages());
        assertTrue(messages.contains(text), () -> "expected \"" + text + "\" in:\n" + messages);
        return messages;
    }

    /** Takes the wand and clicks both corners, which must be blocks. */
    protected static void select(BlockPos first, BlockPos second) {
        game.command("/wand");
        game.lookAt(first);
        game.click(true);
        game.lookAt(second);
        game.click(false);
        // Settle so the selection message is in before a caller checks it.
        game.settle();
    }

    /** Opens the menu with B and exports the selection; the code screen is left open. */
    protected static void export() {
        game.press(GLFW.GLFW_KEY_B, 0, 1);
        game.clickButton("Export Selected Region");
        game.settle();
    }

    /** From no screen, pastes the clipboard into Import Code and checks it. */
    protected static void importClipboard() {
        game.press(GLFW.GLFW_KEY_B, 0, 1);
        game.clickButton("Import Code");
        game.clickButton("Paste Clipboard");
        game.clickButton("Import & Check");
        game.settle();
    }

    protected static boolean isAir(BlockPos position) {
        // Only the default air state counts; other air blocks, such as cave air, compare unequal.
        return game.player().serverLevel().getBlockState(position).equals(Blocks.AIR.defaultBlockState());
    }

    /** A code exported in a game started with --extra-blocks: two marble, a lamp, then stone, along x. */
    public static String extraBlocksCode() throws IOException {
        // Resolved next to Play in dev/evvano; a missing resource gives null and fails with a
        // NullPointerException. Strip drops a trailing newline.
        try (InputStream input = Play.class.getResourceAsStream("extra_blocks.code")) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8).strip();
        }
    }
}
