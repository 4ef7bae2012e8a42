package dev.evvano.compatibility;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The blocks of one namespace that this game cannot place: the owning mod's name where the game
 * knows it, how many blocks of the creation they make up, and their distinct ids.
 */
public record MissingContent(String namespace, String displayName, int blockCount, List<ResourceLocation> registryEntries) {
    /**
     * The copy keeps the record from changing later; a null list or a null id throws.
     */
    public MissingContent {
        registryEntries = List.copyOf(registryEntries);
    }
}
