// Stand-in for the game: the text colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    GRAY,
    GREEN,
    RED
}
