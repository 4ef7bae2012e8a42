// Stand-in for the game: box drawing helpers; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    public static void addChainedFilledBoxVertices(PoseStack poseStack, VertexConsumer consumer,
            double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            float red, float green, float blue, float alpha) {
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
            float red, float green, float blue, float alpha) {
    }
}
