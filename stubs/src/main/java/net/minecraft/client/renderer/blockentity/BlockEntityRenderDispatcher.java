// Stand-in for the game: finds a block entity's renderer and draws it; nothing is drawn.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    private static final BlockEntityRenderer NOTHING = new BlockEntityRenderer() {
    };

    /** Every stand-in block entity (the chest) has a renderer. */
    public BlockEntityRenderer getRenderer(BlockEntity blockEntity) {
        // The game gives null for a block entity type that has no renderer.
        return NOTHING;
    }

    public void render(BlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
    }
}
