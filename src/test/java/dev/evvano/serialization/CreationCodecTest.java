/*
 * Tests the text code of a creation in both directions. A 2x1x3 creation holds an east-facing
 * chest with five diamonds and a stone. Its encoding must start with ESHARE1. It must decode back
 * to the same dimensions, palette and blocks, and its chest entry must resolve to the same block
 * state. Each code in a list of broken ones must make decode throw BlueprintException.
 */
package dev.evvano.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.BlueprintLimits;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class CreationCodecTest {
    @Test
    void roundTripKeepsChestStateAndContents() throws BlueprintException {
        Bootstrap.bootStrap();
        BlockState chest = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.EAST);
        ChestBlockEntity chestEntity = new ChestBlockEntity(new BlockPos(0, 0, 0), chest);
        chestEntity.setItem(0, new ItemStack(Items.DIAMOND, 5));
        CompoundTag chestData = chestEntity.saveWithFullMetadata(RegistryAccess.BUILTIN);
        SharedCreation creation = new SharedCreation(1, "1.21.1", 2, 1, 3,
                List.of(PaletteEntry.from(chest), PaletteEntry.from(Blocks.STONE.defaultBlockState())),
                List.of(new SharedBlock(0, 0, 0, 0, chestData), new SharedBlock(1, 0, 2, 1, null)));

        String code = CreationCodec.encode(creation);
        assertTrue(code.startsWith("ESHARE1"));
        SharedCreation decoded = CreationCodec.decode(code);

        assertEquals(List.of(2, 1, 3), List.of(decoded.width(), decoded.height(), decoded.depth()));
        assertEquals(creation.palette(), decoded.palette());
        // Record equality covers the offsets, the palette index and the block-entity tag.
        assertEquals(creation.blocks(), decoded.blocks());
        // Resolving the palette entry back to a block state checks that the facing property
        // survived, as well as the block id.
        assertEquals(Optional.of(chest), decoded.palette().get(0).resolve());
    }

    @Test
    void decodeRefusesBrokenCodes() throws BlueprintException {
        PaletteEntry stone = new PaletteEntry(ResourceLocation.withDefaultNamespace("stone"), Map.of());
        List<SharedBlock> blocks = List.of(new SharedBlock(0, 0, 0, 0, null));
        String valid = CreationCodec.encode(new SharedCreation(1, "1.21.1", 1, 1, 1, List.of(stone), blocks));
        int middle = valid.length() / 2;
        // The middle character becomes A, or B if it already was A, so the text stays in the same
        // alphabet but the data it carries changes.
        String flipped = valid.substring(0, middle) + (valid.charAt(middle) == 'A' ? 'B' : 'A') + valid.substring(middle + 1);
        // encode leaves the caps to decode, so this is how an oversized code reaches it.
        String tooWide = CreationCodec.encode(new SharedCreation(
                1, "1.21.1", BlueprintLimits.MAX_DIMENSION + 1, 1, 1, List.of(stone), blocks));

        // The list holds the body without its 7-character ESHARE1 prefix, the same body under
        // ESHARE2, and valid Base64 of plain uncompressed text. It also holds one changed
        // character, a body cut short by three characters, a trailing =, a space and a $ outside
        // the alphabet, and an over-wide creation.
        for (String code : new String[] {
                null, "", valid.substring(7), "ESHARE2" + valid.substring(7),
                "ESHARE1" + Base64.getUrlEncoder().withoutPadding().encodeToString("not deflate".getBytes(StandardCharsets.UTF_8)),
                flipped, valid.substring(0, valid.length() - 3), valid + "=", "ESHARE1 abc$", tooWide}) {
            // The input itself is the failure message, so a failing case names the code that was
            // accepted; String.valueOf also prints the null case.
            assertThrows(BlueprintException.class, () -> CreationCodec.decode(code), String.valueOf(code));
        }
    }
}
