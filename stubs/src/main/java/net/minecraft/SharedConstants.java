// Stand-in for the game: constants of the running game.
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        // Fixed at 1.21.1, whatever game runs.
        return () -> "1.21.1";
    }
}
