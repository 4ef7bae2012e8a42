/*
 * Tests the saved-blueprint library file in the game directory through the mod's screens. A single
 * stone is selected once for the class, and each test exports it. The first test follows the
 * auto-saved entry through loading it as a preview, renaming it and deleting it. It also checks
 * that the delete confirmation is still shown after a resize. The second test writes a truncated
 * JSON file first. It then checks that the export reports a failed save, the library screen
 * reports the load failure, and the file's bytes are unchanged.
 */
package dev.evvano.client.saved;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.Play;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SavedBlueprintStoreTest extends Play {
    /**
     * The selection made here lasts for both tests, since the per-test reset in Play only closes
     * screens and cancels previews.
     */
    @BeforeAll
    static void selectAStone() {
        game.command("/setblock 0 64 3 minecraft:stone");
        select(new BlockPos(0, 64, 3), new BlockPos(0, 64, 3));
    }

    @Test
    void anExportIsSavedLoadedRenamedAndDeletedWithAConfirmThatSurvivesAResize() throws IOException {
        // Removing the file first makes this export the only entry, so entries().get(0) below is
        // that export.
        Files.deleteIfExists(library());
        export();
        game.clickButton("Done");
        game.clickButton("Saved Blueprints");
        assertTrue(game.screen().stream().anyMatch(line -> line.endsWith("|  1x1x1  |  1 blocks]")));
        game.clickButton(SavedBlueprintStore.entries().get(0).name() + "  |  1x1x1  |  1 blocks");
        game.settle();
        said("Preview ready.");
        // X cancels the loaded preview, so that B opens the menu again from a plain state.
        game.press(GLFW.GLFW_KEY_X, 0, 1);

        game.press(GLFW.GLFW_KEY_B, 0, 1);
        game.clickButton("Saved Blueprints");
        game.clickButton("Edit");
        game.erase();
        game.type("Tower");
        game.clickButton("Save Name");
        assertEquals("Tower", SavedBlueprintStore.entries().get(0).name());

        game.clickButton("Edit");
        game.clickButton("Delete");
        // Resizing while the confirmation is showing checks that the screen keeps the pending
        // delete instead of falling back to its plain buttons.
        game.resize(400, 240);
        assertTrue(game.screen().contains("button: [Confirm Delete]"));
        game.clickButton("Confirm Delete");
        assertTrue(SavedBlueprintStore.entries().isEmpty());
        assertTrue(game.screen().contains("Exported codes will be saved here automatically."));
        game.clickButton("Back");
        game.clickButton("Close");
    }

    @Test
    void anUnreadableLibraryIsReportedRefusesSavesAndIsLeftUnchanged() throws IOException {
        Files.createDirectories(library().getParent());
        // An unterminated JSON array, which cannot be parsed as a library.
        Files.writeString(library(), "{\"entries\": [");
        byte[] before = Files.readAllBytes(library());
        export();
        said("The code was created, but its automatic local save failed.");
        game.clickButton("Done");
        game.clickButton("Saved Blueprints");
        assertTrue(game.screen().contains("The saved library could not be loaded safely; its file was left unchanged."));
        assertArrayEquals(before, Files.readAllBytes(library()));
        game.clickButton("Back");
        game.clickButton("Close");
        Files.delete(library());
    }

    private static Path library() {
        return gameDirectory.resolve("evvano").resolve("saved_blueprints.json");
    }
}
