// Stand-in for the game: draws one kind of block entity; nothing is drawn.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer {
}
