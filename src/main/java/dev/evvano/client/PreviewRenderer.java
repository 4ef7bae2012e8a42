/*
 * Draws the active blueprint preview into the world once per frame, after translucent blocks.
 * Inside one camera-relative pose, the passes run in a fixed order. First come textured ghost
 * models at positions already occupied in the world (orange tint), then at free positions (blue
 * tint), both sharing one texture budget. Next come red filled boxes where a palette entry is
 * missing, then tinted block-entity renderers, and finally coloured outlines for every block or
 * every n-th block. Distance and frustum tests skip far or off-screen cells. The collision and
 * textured counts are written back to PreviewState for the HUD, and blend, depth-write and tint
 * state are restored on exit.
 */
package dev.evvano.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.evvano.BlueprintLimits;
import dev.evvano.EvvaNo;
import dev.evvano.serialization.SharedBlock;
import dev.evvano.serialization.SharedCreation;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

@OnlyIn(Dist.CLIENT)
public final class PreviewRenderer {

    /**
     * Cap for the collision pass only; the free-space pass gets whatever is left of the shared
     * total.
     */
    private static final int MAX_COLLISION_TEXTURES = 4000;
    /**
     * Per-frame cap on red boxes for unresolved blocks.
     */
    private static final int MAX_MISSING_FILLS = 5000;
    /**
     * Per-frame cap on block-entity renderers; each one flushes its own batch, so this also bounds
     * the number of draw flushes.
     */
    private static final int MAX_BLOCK_ENTITY_GHOSTS = 256;
    /**
     * Block-entity bounds are grown by 8 blocks on each side before the distance and frustum
     * tests, so a renderer that draws outside its own cell is not culled while it can still be
     * partly visible.
     */
    private static final double BLOCK_ENTITY_RENDER_INFLATION = 8.0;
    /**
     * Ghosts are drawn only within this squared distance of the camera.
     */
    private static final double MAX_DISTANCE_SQR =
            BlueprintLimits.TEXTURED_GHOST_DISTANCE * BlueprintLimits.TEXTURED_GHOST_DISTANCE;

    private PreviewRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every other stage event returns at once, so the preview is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        PreviewState preview = PreviewState.get();
        Minecraft minecraft = Minecraft.getInstance();
        if (preview == null || minecraft.level == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        poseStack.pushPose();
        // Translating by minus the camera position lets every pass use absolute block coordinates.
        poseStack.translate(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are turned off so overlapping translucent ghosts do not hide one another.
        RenderSystem.depthMask(false);

        // The collision pass runs first with the orange tint and its own cap.
        int textured = renderTexturedPass(
                event,
                minecraft,
                preview,
                poseStack,
                buffers,
                cameraPosition,
                true,
                MAX_COLLISION_TEXTURES,
                1.0f,
                0.68f,
                0.24f,
                0.84f);
        // Total textured budget shared by both passes
        int textureBudget = Math.max(0, BlueprintLimits.MAX_TEXTURED_GHOST_BLOCKS - textured);
        // If the collision pass drew T models, the free pass may draw MAX_TEXTURED_GHOST_BLOCKS
        // minus T, never below zero. A limit of 0 makes that pass return at once.
        textured += renderTexturedPass(
                event,
                minecraft,
                preview,
                poseStack,
                buffers,
                cameraPosition,
                false,
                textureBudget,
                0.72f,
                0.90f,
                1.0f,
                0.76f);
        // Tint is reset before the fill pass, because the debug boxes carry their own vertex
        // colour.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        renderMissingFills(event, preview, poseStack, buffers, cameraPosition);
        renderBlockEntities(event, minecraft, preview, poseStack, buffers, cameraPosition);
        // Outlines run last, and their collision count covers every block, including the ones the
        // stride skips.
        int collisions = renderOutlines(minecraft, preview, poseStack, buffers);
        // Stores this frame's counts; the HUD reads the collision count on its next draw.
        preview.updateRenderStats(collisions, textured);

        // Restores white tint, depth writes, blending and the pose, so later world rendering is
        // unaffected.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * Draws up to limit block models whose collision state matches collisionPass, all tinted with
     * the given colour, and returns how many succeeded. A block is skipped when its palette entry
     * is unresolved, invisible or has failed before, or when it lies beyond the textured distance
     * or outside the frustum.
     */
    private static int renderTexturedPass(
            RenderLevelStageEvent event,
            Minecraft minecraft,
            PreviewState preview,
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Vec3 cameraPosition,
            boolean collisionPass,
            int limit,
            float red,
            float green,
            float blue,
            float alpha) {
        if (limit <= 0) {
            return 0;
        }
        int rendered = 0;
        // The tint applies when the batch is flushed at the end of the pass, which is why each
        // pass flushes before the next one sets its colour.
        RenderSystem.setShaderColor(red, green, blue, alpha);
        for (SharedBlock block : preview.creation().blocks()) {
            if (rendered >= limit) {
                break;
            }
            BlockState state = preview.stateForPalette(block.paletteIndex());
            if (state == null
                    || state.getRenderShape() == RenderShape.INVISIBLE
                    || preview.modelFailed(block.paletteIndex())) {
                continue;
            }
            BlockPos position = preview.positionOf(block);
            // Any non-air world block at the target cell counts as a collision.
            boolean collision = !minecraft.level.getBlockState(position).isAir();
            if (collision != collisionPass) {
                continue;
            }
            AABB bounds = new AABB(position);
            if (bounds.distanceToSqr(cameraPosition) > MAX_DISTANCE_SQR
                    || !event.getFrustum().isVisible(bounds)) {
                continue;
            }

            poseStack.pushPose();
            poseStack.translate(position.getX(), position.getY(), position.getZ());
            try {
                // 15 << 20 | 15 << 4 packs sky light 15 and block light 15, so ghosts look fully
                // lit wherever they are. The translucent render type lets the tint's alpha show
                // through.
                minecraft.getBlockRenderer().renderSingleBlock(
                        state,
                        poseStack,
                        buffers,
                        15 << 20 | 15 << 4,
                        OverlayTexture.NO_OVERLAY,
                        ModelData.EMPTY,
                        RenderType.translucent());
                rendered++;
            } catch (RuntimeException exception) {
                // A failing model marks its palette entry, so later frames skip it and only the
                // outline shows it. The check means the warning is logged once per palette entry
                // for this preview.
                if (!preview.modelFailed(block.paletteIndex())) {
                    preview.markModelFailed(block.paletteIndex());
                    EvvaNo.LOGGER.warn(
                            "Could not render preview model for {}. Falling back to an outline.",
                            preview.creation().palette().get(block.paletteIndex()).blockId(),
                            exception);
                }
            } finally {
                // The pose is popped in finally, so a throwing model cannot leave its translation
                // on the stack.
                poseStack.popPose();
            }
        }
        buffers.endBatch();
        return rendered;
    }

    /**
     * Renders block-entity visuals for blocks that carry stored block-entity data and have a
     * resolved palette entry, at most 256 per frame. It uses the entities that PreviewState builds
     * and caches, and applies the same orange or blue collision tint as the textured passes.
     */
    private static void renderBlockEntities(
            RenderLevelStageEvent event,
            Minecraft minecraft,
            PreviewState preview,
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Vec3 cameraPosition) {
        int rendered = 0;
        List<SharedBlock> blocks = preview.creation().blocks();
        // Uses an index loop because the block index is the key for PreviewState's cache and
        // failure set.
        for (int index = 0; index < blocks.size() && rendered < MAX_BLOCK_ENTITY_GHOSTS; index++) {
            SharedBlock block = blocks.get(index);
            if (!block.hasBlockEntityData() || !preview.paletteAvailable(block.paletteIndex())) {
                continue;
            }
            BlockPos position = preview.positionOf(block);
            AABB bounds = new AABB(position).inflate(BLOCK_ENTITY_RENDER_INFLATION);
            if (bounds.distanceToSqr(cameraPosition) > MAX_DISTANCE_SQR
                    || !event.getFrustum().isVisible(bounds)) {
                continue;
            }

            // The entity is built and cached on first use. The result is empty for indexes that
            // failed earlier, and such blocks are skipped just like types with no registered
            // renderer.
            BlockEntity blockEntity = preview.blockEntityFor(index, minecraft).orElse(null);
            if (blockEntity == null
                    || minecraft.getBlockEntityRenderDispatcher().getRenderer(blockEntity) == null) {
                continue;
            }

            boolean collision = !minecraft.level.getBlockState(position).isAir();
            if (collision) {
                RenderSystem.setShaderColor(1.0f, 0.68f, 0.24f, 0.84f);
            } else {
                RenderSystem.setShaderColor(0.72f, 0.90f, 1.0f, 0.76f);
            }
            poseStack.pushPose();
            poseStack.translate(position.getX(), position.getY(), position.getZ());
            try {
                minecraft.getBlockEntityRenderDispatcher().render(
                        blockEntity,
                        event.getPartialTick().getGameTimeDeltaPartialTick(false),
                        poseStack,
                        buffers);
                // Flushed per block, while its own tint is still the shader colour.
                buffers.endBatch();
                rendered++;
            } catch (RuntimeException exception) {
                // Dropping the cached entity and marking the index makes blockEntityFor return
                // empty until a move, rotation or new preview clears the failure set.
                preview.markBlockEntityFailed(index);
                EvvaNo.LOGGER.warn(
                        "Could not render preview block entity for {}. The ordinary block preview remains available.",
                        preview.creation().palette().get(block.paletteIndex()).blockId(),
                        exception);
            } finally {
                poseStack.popPose();
            }
        }
        buffers.endBatch();
        // The last flush catches anything left unflushed, and the tint goes back to white for the
        // passes that follow.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Puts a semi-transparent red box on each unresolved position that is in range and in view,
     * stopping after 5000.
     */
    private static void renderMissingFills(
            RenderLevelStageEvent event,
            PreviewState preview,
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Vec3 cameraPosition) {
        VertexConsumer filled = buffers.getBuffer(RenderType.debugFilledBox());
        int rendered = 0;
        for (SharedBlock block : preview.creation().blocks()) {
            if (rendered >= MAX_MISSING_FILLS) {
                break;
            }
            if (preview.paletteAvailable(block.paletteIndex())) {
                continue;
            }
            BlockPos position = preview.positionOf(block);
            // Growing the box by 0.002 puts its faces just outside the cell's own faces.
            AABB bounds = new AABB(position).inflate(0.002);
            if (bounds.distanceToSqr(cameraPosition) > MAX_DISTANCE_SQR
                    || !event.getFrustum().isVisible(bounds)) {
                continue;
            }
            LevelRenderer.addChainedFilledBoxVertices(
                    poseStack,
                    filled,
                    bounds.minX,
                    bounds.minY,
                    bounds.minZ,
                    bounds.maxX,
                    bounds.maxY,
                    bounds.maxZ,
                    1.0f,
                    0.05f,
                    0.05f,
                    0.55f);
            rendered++;
        }
        // Flushes only the filled-box buffer, leaving other render types untouched.
        buffers.endBatch(RenderType.debugFilledBox());
    }

    /**
     * Counts collisions over all blocks and draws outline boxes, returning the collision count.
     * The colour is red for an unresolved palette entry, orange for a collision and blue
     * otherwise.
     */
    private static int renderOutlines(
            Minecraft minecraft,
            PreviewState preview,
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers) {
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        SharedCreation creation = preview.creation();
        List<SharedBlock> blocks = creation.blocks();
        // Draws at most about 25000 outlines by skipping blocks on large creations
        int stride = Math.max(
                1,
                (blocks.size() + BlueprintLimits.MAX_GHOST_BLOCKS - 1) / BlueprintLimits.MAX_GHOST_BLOCKS);
        int collisions = 0;
        for (int index = 0; index < blocks.size(); index++) {
            SharedBlock block = blocks.get(index);
            BlockPos position = preview.positionOf(block);
            BlockState state = preview.stateForPalette(block.paletteIndex());
            // Collisions are counted before the stride check so the total covers skipped blocks
            // too. Unresolved blocks never count as collisions.
            boolean collision = state != null && !minecraft.level.getBlockState(position).isAir();
            if (collision) {
                collisions++;
            }
            if (index % stride != 0) {
                continue;
            }
            float red;
            float green;
            float blue;
            if (state == null) {
                red = 1.0f;
                green = 0.05f;
                blue = 0.05f;
            } else if (collision) {
                red = 1.0f;
                green = 0.58f;
                blue = 0.10f;
            } else {
                red = 0.15f;
                green = 0.85f;
                blue = 1.0f;
            }
            // A 0.003 inflation is larger than the fill's 0.002, so the outlines sit just outside
            // the red boxes.
            LevelRenderer.renderLineBox(
                    poseStack,
                    lines,
                    new AABB(position).inflate(0.003),
                    red,
                    green,
                    blue,
                    0.92f);
        }
        buffers.endBatch(RenderType.lines());
        return collisions;
    }
}
