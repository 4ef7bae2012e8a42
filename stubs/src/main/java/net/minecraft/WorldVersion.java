// Stand-in for the game: the running game's version.
package net.minecraft;

public interface WorldVersion {
    String getName();
}
