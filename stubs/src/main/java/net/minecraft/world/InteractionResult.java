// Stand-in for the game: the outcome of a use click.
package net.minecraft.world;

/**
 * Only SUCCESS and PASS exist here; the game has more results.
 */
public enum InteractionResult {
    SUCCESS,
    PASS
}
