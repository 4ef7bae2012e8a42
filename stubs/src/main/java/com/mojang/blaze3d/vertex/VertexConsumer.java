// Stand-in for the game: where vertices are written; nothing is drawn.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
