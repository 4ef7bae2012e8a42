/*
 * Works out which blocks of a shared creation this game can place. Each palette entry is resolved
 * once against the block registry, then every block whose entry does not resolve is counted as
 * missing. Missing blocks are grouped by the namespace of their id, with a block count and the
 * distinct ids for each namespace, and each namespace is shown by the display name of a loaded mod
 * with that id, or by the namespace itself.
 */
package dev.evvano.compatibility;

import dev.evvano.serialization.PaletteEntry;
import dev.evvano.serialization.SharedBlock;
import dev.evvano.serialization.SharedCreation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

/**
 * Decides which blocks of a creation this game has installed.
 */
public final class CompatibilityChecker {
    private CompatibilityChecker() {
    }

    public static CompatibilityResult check(SharedCreation creation) {
        List<PaletteEntry> palette = creation.palette();
        // Resolved per palette entry, not per block, so 1,000 stone blocks sharing one entry cost
        // a single registry lookup.
        boolean[] available = new boolean[palette.size()];
        for (int index = 0; index < available.length; index++) {
            available[index] = palette.get(index).resolve().isPresent();
        }
        // Namespaces and ids are sorted so the review screen lists them in a stable order.
        Map<String, Integer> blockCounts = new TreeMap<>();
        Map<String, Set<ResourceLocation>> ids = new TreeMap<>();
        int missingBlocks = 0;
        for (SharedBlock block : creation.blocks()) {
            // The block's palette index must lie inside the palette, as decode ensures; an index
            // outside it would throw here.
            if (available[block.paletteIndex()]) {
                continue;
            }
            missingBlocks++;
            ResourceLocation id = palette.get(block.paletteIndex()).blockId();
            // For example, three blocks of one missing marble id and one of a granite id in the
            // same namespace give that namespace a count of 4 and the ids granite and marble.
            blockCounts.merge(id.getNamespace(), 1, Integer::sum);
            ids.computeIfAbsent(id.getNamespace(), ignored -> new TreeSet<>()).add(id);
        }
        List<MissingContent> missing = new ArrayList<>();
        for (Map.Entry<String, Integer> namespace : blockCounts.entrySet()) {
            // A namespace that no loaded mod owns falls back to the bare namespace as its display
            // name.
            String displayName = ModList.get().getModContainerById(namespace.getKey())
                    .map(container -> container.getModInfo().getDisplayName())
                    .orElse(namespace.getKey());
            missing.add(new MissingContent(namespace.getKey(), displayName, namespace.getValue(),
                    new ArrayList<>(ids.get(namespace.getKey()))));
        }
        return new CompatibilityResult(available, creation.blocks().size(), missingBlocks, missing);
    }
}
