// Stand-in for the game: the client options the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
