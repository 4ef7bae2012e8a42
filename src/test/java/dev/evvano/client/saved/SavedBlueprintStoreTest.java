package dev.evvano.client.saved;

import static dev.evvano.Play.said;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.Play;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.StandInGame;

class SavedBlueprintStoreTest {
    @TempDir
    static Path gameDirectory;
    static StandInGame game;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        game = Play.start(gameDirectory, false);
        game.command("/setblock 0 64 3 minecraft:stone");
        Play.select(game, new BlockPos(0, 64, 3), new BlockPos(0, 64, 3));
    }

    @BeforeEach
    void startFromThePlainWorld() {
        Play.reset(game);
    }

    @Test
    void anExportIsSavedLoadedRenamedAndDeletedWithAConfirmThatSurvivesAResize() throws IOException {
        Files.deleteIfExists(library());
        Play.export(game);
        game.clickButton("Done");
        game.clickButton("Saved Blueprints");
        assertTrue(game.screen().stream().anyMatch(line -> line.endsWith("|  1x1x1  |  1 blocks]")));
        game.clickButton(SavedBlueprintStore.entries().get(0).name() + "  |  1x1x1  |  1 blocks");
        game.settle();
        said(game, "Preview ready.");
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
        Files.writeString(library(), "{\"entries\": [");
        byte[] before = Files.readAllBytes(library());
        Play.export(game);
        said(game, "The code was created, but its automatic local save failed.");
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
