package dev.evvano.compatibility;

import java.util.List;

/**
 * Which palette entries of a creation this game has, indexed by palette index, with the block
 * counts and the missing content grouped by namespace.
 */
public record CompatibilityResult(
        boolean[] availablePalette,
        int totalBlockCount,
        int missingBlockCount,
        List<MissingContent> missingContent
) {
    /**
     * List.copyOf keeps the list from changing later, and it throws on a null list or a null
     * element.
     */
    public CompatibilityResult {
        missingContent = List.copyOf(missingContent);
    }

    /**
     * Nothing is missing. This agrees with missingContent being empty, which is what the client
     * reads to open the preview at once.
     */
    public boolean fullyCompatible() {
        return missingContent.isEmpty();
    }
}
