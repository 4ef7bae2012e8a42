/*
 * Plays the mod's main flows through a scripted game supplied by the Play base class. The tests
 * cover opening the share menu, aiming the wand at air, exporting a chest and importing it
 * rotated, taking a placement back and undoing it, reviewing missing content, and refusing
 * placement for collisions or missing rights. Each test drives keys, clicks and commands, then
 * checks the open screen, the HUD lines, the chat lines and the server level.
 */
package dev.evvano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.client.PreviewState;
import dev.evvano.client.gui.ImportCodeScreen;
import dev.evvano.client.gui.ShareScreen;
import dev.evvano.client.saved.SavedBlueprintStore;
import dev.evvano.selection.SelectionManager;
import dev.evvano.serialization.BlueprintRotation;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The jobs of the mod played through the stand-in game, as a player reaches them.
 */
class BlueprintShareGameTest extends Play {
    @Test
    void theMenuKeyOpensTheShareMenu() {
        game.press(GLFW.GLFW_KEY_B, 0, 1);
        assertInstanceOf(ShareScreen.class, game.client().screen);
        // The menu must offer export and close back to no screen at all.
        assertTrue(game.screen().contains("button: [Export Selected Region]"));
        game.clickButton("Close");
        assertNull(game.client().screen);
    }

    @Test
    void theWandAimedAtAirPicksATargetTheWheelMovesAndTheServerChecks() {
        game.command("/wand");
        game.teleport(100.5, 64, 100.5);
        game.look(0, -90);
        // Looking straight up from feet at y 64 puts the eye near 65.6, so an 8-block distance
        // lands the target at y 73; one wheel notch adds a block, giving 74 at distance 9.
        assertTrue(String.join("\n", game.hud()).contains("Air target 100, 73, 100  |  Distance 8"));
        game.scroll(1);
        assertTrue(String.join("\n", game.hud()).contains("Air target 100, 74, 100  |  Distance 9"));
        game.click(true);
        game.settle();
        said("Position 1: 100, 74, 100");
        assertEquals(new BlockPos(100, 74, 100), SelectionManager.get(game.player().getUUID()).orElseThrow().first());

        // From just below the build limit the target lies above the world.
        game.teleport(100.5, 310, 100.5);
        // With the distance still 9, the eye near 311.6 puts the target at y 320, above the top
        // block at 319, so the server refuses it.
        game.click(false);
        game.settle();
        said("That air target is outside the world.");
    }

    @Test
    void anExportedChestIsImportedRotatedPlacedTakenBackAndUndone() {
        // Counted first so that the final check measures only this test's additions, since the
        // library file may already hold entries.
        int saved = SavedBlueprintStore.entries().size();
        BlockPos stone = new BlockPos(20, 64, 20);
        BlockPos chest = new BlockPos(21, 64, 20);
        game.command("/setblock 20 64 20 minecraft:stone");
        game.command("/setblock 21 64 20 minecraft:chest east");
        // Five diamonds in slot 0 give the chest block-entity data that has to survive the code.
        game.command("/chestitem 21 64 20 0 minecraft:diamond 5");
        game.teleport(20.5, 64, 17.5);
        select(stone, chest);
        export();
        assertTrue(game.screen().contains("Share Code Ready"));
        // Copy Code puts the code on the clipboard that importClipboard reads later.
        game.clickButton("Copy Code");
        game.clickButton("Done");
        game.clickButton("Close");

        // Aimed at nothing, the preview starts at the player's feet.
        game.teleport(30.5, 64, 30.5);
        game.look(0, 0);
        importClipboard();
        said("Preview ready.");
        assertEquals(new BlockPos(30, 64, 30), PreviewState.get().origin());
        game.press(GLFW.GLFW_KEY_R, 0, 1);
        // The 2 x 1 x 1 selection of stone and chest along x becomes 1 x 1 x 2 after a quarter
        // turn.
        assertTrue(String.join("\n", game.hud()).contains("1 x 1 x 2  |  Rotation 90 degrees"));
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.tick(3);
        String placed = said("Blueprint placed: 2 blocks.");
        // Turned a quarter clockwise about the footprint's centre: the chest now faces south.
        BlockPos placedChest = new BlockPos(30, 64, 30);
        BlockState chestState = game.player().serverLevel().getBlockState(placedChest);
        // Stone at x offset 0 and chest at offset 1 end up at z 29 and z 30, and east turns to
        // south.
        assertEquals(Blocks.STONE.defaultBlockState(), game.player().serverLevel().getBlockState(new BlockPos(30, 64, 29)));
        assertEquals(Direction.SOUTH, chestState.getValue(ChestBlock.FACING));
        ChestBlockEntity contents = (ChestBlockEntity) game.player().serverLevel().getBlockEntity(placedChest);
        assertTrue(contents.getItem(0).is(Items.DIAMOND) && contents.getItem(0).getCount() == 5);

        // link pulls the back command and its token out of the placement line.
        game.command(link(placed, "/blueprintback"));
        game.tick(4);
        said("Back to blueprint preview: 2 placed blocks removed.");
        assertTrue(isAir(placedChest));
        // The preview returns with its rotation kept and its origin at 30, 64, 29, the footprint's
        // minimum corner after the turn.
        assertEquals(new BlockPos(30, 64, 29), PreviewState.get().origin());
        assertEquals(BlueprintRotation.CLOCKWISE_90, PreviewState.get().rotation());

        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.tick(3);
        // A second placement prints a new line, and this time its undo link is used.
        game.command(link(said("Blueprint placed: 2 blocks."), "/blueprintundo"));
        game.tick(3);
        said("Blueprint undone: 2 blocks removed.");
        assertTrue(isAir(placedChest) && isAir(new BlockPos(30, 64, 29)));
        // The export and the pasted import were both saved to the library.
        assertEquals(saved + 2, SavedBlueprintStore.entries().size());
    }

    @Test
    void missingContentIsReviewedAndPlacedWithoutIt() throws IOException {
        game.client().keyboardHandler.setClipboard(extraBlocksCode());
        game.teleport(50.5, 64, 50.5);
        game.look(0, 0);
        importClipboard();
        // Three of the four blocks belong to extrablocks, which this game lacks, so the review
        // screen opens instead of the preview.
        assertTrue(game.screen().contains("3 of 4 blocks cannot be placed."));
        // No loaded mod owns extrablocks, so its display name falls back to the namespace, which
        // is why the name appears twice.
        assertTrue(game.screen().contains("extrablocks (extrablocks) - 3 blocks unavailable"));
        game.clickButton("Cancel");
        // Cancel goes back to the import screen, so the same code can be checked again.
        assertInstanceOf(ImportCodeScreen.class, game.client().screen);

        game.clickButton("Import & Check");
        game.settle();
        game.clickButton("Place Anyway");
        game.settle();
        game.lookAt(new BlockPos(51, 64, 50));
        // The preview marks blocks it cannot place instead of dropping them, and the HUD names the
        // one looked at.
        assertTrue(String.join("\n", game.hud()).contains("Missing block: extrablocks:marble"));
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.tick(3);
        // Only the stone is placed, and the three missing blocks are counted as skipped.
        said("Blueprint placed: 1 blocks (3 missing skipped).");
        assertEquals(Blocks.STONE.defaultBlockState(), game.player().serverLevel().getBlockState(new BlockPos(53, 64, 50)));
    }

    @Test
    void placementIsRefusedForCollisionsAndRightsUntilBothAreMet() {
        BlockPos stone = new BlockPos(70, 64, 70);
        game.command("/setblock 70 64 70 minecraft:stone");
        game.teleport(70.5, 64, 67.5);
        select(stone, stone);
        export();
        game.clickButton("Copy Code");
        game.clickButton("Done");
        game.clickButton("Close");
        importClipboard();

        // G moves the preview onto the face looked at; Down then pushes it into the stone.
        game.lookAt(stone);
        game.press(GLFW.GLFW_KEY_G, 0, 1);
        // Standing at z 67.5 and looking at the stone's north face puts the origin one block
        // north, at z 69.
        assertEquals(new BlockPos(70, 64, 69), PreviewState.get().origin());
        game.press(GLFW.GLFW_KEY_DOWN, 0, 1);
        assertTrue(String.join("\n", game.hud()).contains("Collisions: 1"));
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.settle();
        said("Cannot place creation: it overlaps existing blocks.");

        game.press(GLFW.GLFW_KEY_UP, 0, 1);
        // Up clears the collision, so the only refusal left comes from the missing rights.
        game.setGameMode(false);
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.settle();
        said("Placement requires Creative mode or operator permission");
        game.setGameMode(true);
        game.press(GLFW.GLFW_KEY_ENTER, 0, 1);
        game.tick(3);
        said("Blueprint placed: 1 blocks.");
        assertEquals(Blocks.STONE.defaultBlockState(), game.player().serverLevel().getBlockState(new BlockPos(70, 64, 69)));
    }

    /** The command a link of the "Blueprint placed" line runs. */
    private static String link(String messages, String command) {
        // The token is an int and may be negative, so the pattern allows a leading minus; the
        // assert shows all the messages when no link is found.
        Matcher matcher = Pattern.compile(command + " -?\\d+").matcher(messages);
        assertTrue(matcher.find(), messages);
        return matcher.group();
    }
}
