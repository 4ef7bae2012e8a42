// Stand-in for the game: the mods the game runs with, by mod id.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new HashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * Not in the game's ModList, which the loader fills; this stub lists only mods added here.
     */
    public void add(String modId, String displayName) {
        containers.put(modId, new ModContainer(() -> displayName));
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
