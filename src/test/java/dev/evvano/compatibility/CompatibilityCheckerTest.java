/*
 * Checks how a decoded creation is compared with the blocks registered in this game. The game's
 * registries are bootstrapped once and no game session is started. A code with two marble blocks,
 * a lamp and stone must report its missing blocks under one namespace, with counts. A creation of
 * stone alone must be fully compatible.
 */
package dev.evvano.compatibility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.evvano.Play;
import dev.evvano.serialization.CreationCodec;
import dev.evvano.serialization.PaletteEntry;
import dev.evvano.serialization.SharedBlock;
import dev.evvano.serialization.SharedCreation;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompatibilityCheckerTest {
    @BeforeAll
    static void bootstrap() {
        // Registers the game's built-in content once, before any test uses Blocks or decodes a
        // code.
        Bootstrap.bootStrap();
    }

    @Test
    void aCodeWithBlocksThisGameLacksListsThemByNamespace() throws Exception {
        CompatibilityResult result = CompatibilityChecker.check(CreationCodec.decode(Play.extraBlocksCode()));
        assertFalse(result.fullyCompatible());
        // Two marble blocks, one lamp and one stone make 4 blocks; the 3 extra blocks are missing.
        assertEquals(4, result.totalBlockCount());
        assertEquals(3, result.missingBlockCount());
        // The palette has three entries: the two extra blocks come first, and only the third,
        // stone, is available.
        assertArrayEquals(new boolean[] {false, false, true}, result.availablePalette());
        MissingContent missing = result.missingContent().get(0);
        assertEquals(1, result.missingContent().size());
        assertEquals("extrablocks", missing.namespace());
        assertEquals("extrablocks", missing.displayName());
        assertEquals(3, missing.blockCount());
        // The ids are expected sorted, lamp before marble, and not in the order the blocks appear
        // along x.
        assertEquals(List.of(ResourceLocation.parse("extrablocks:lamp"), ResourceLocation.parse("extrablocks:marble")),
                missing.registryEntries());
    }

    @Test
    void aCodeOfInstalledBlocksIsFullyCompatible() {
        // A 1x1x1 creation whose single block at offset 0,0,0 uses palette index 0, stone, and has
        // no block-entity tag.
        SharedCreation creation = new SharedCreation(1, "1.21.1", 1, 1, 1,
                List.of(PaletteEntry.from(Blocks.STONE.defaultBlockState())), List.of(new SharedBlock(0, 0, 0, 0, null)));
        CompatibilityResult result = CompatibilityChecker.check(creation);
        assertTrue(result.fullyCompatible());
        assertTrue(result.missingContent().isEmpty());
        assertEquals(0, result.missingBlockCount());
    }
}
