// Stand-in for the game: a typed key, used here for dimensions.
package net.minecraft.resources;

public record ResourceKey<T>(String registry, ResourceLocation location) {
    /**
     * The game takes a registry key, not a string, and interns keys.
     */
    public static <T> ResourceKey<T> create(String registry, ResourceLocation location) {
        return new ResourceKey<>(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
