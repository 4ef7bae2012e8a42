package dev.evvano.serialization;

import java.util.List;

/**
 * What a share code holds: its format version, the game version it was made in, the size of the
 * selection, the palette of block states and the non-air blocks.
 */
public record SharedCreation(
        int formatVersion,
        String gameVersion,
        int width,
        int height,
        int depth,
        List<PaletteEntry> palette,
        List<SharedBlock> blocks
) {
    public SharedCreation {
        // Both lists become unmodifiable; a null list or a null element throws.
        palette = List.copyOf(palette);
        blocks = List.copyOf(blocks);
    }
}
