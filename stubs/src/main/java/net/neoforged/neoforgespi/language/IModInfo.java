// Stand-in for the game: what the loader knows of a mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
