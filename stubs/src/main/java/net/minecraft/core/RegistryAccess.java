// Stand-in for the game: the registry view handed to block-entity loading and network buffers.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    private RegistryAccess() {
    }
}
