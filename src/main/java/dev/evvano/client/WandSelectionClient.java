/*
 * Handles the Blueprint Wand when it points at empty space. airTarget finds a block a set distance
 * along the camera's look direction, but only while the wand is in the main hand, no screen or
 * preview is open and the crosshair hits nothing. A left or right click on that block becomes an
 * air selection request to the server instead of the normal interaction, and the mouse wheel
 * changes the distance. The same target is drawn as a tinted box in the world and described in a
 * banner at the top of the HUD. The distance sits in one static field, so a wheel change shows up
 * in the next frame and the next request.
 */
package dev.evvano.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.evvano.BlueprintLimits;
import dev.evvano.network.ModNetwork;
import dev.evvano.selection.BlueprintWand;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@OnlyIn(Dist.CLIENT)
public final class WandSelectionClient {
    /**
     * Blocks from the camera to the air target. The scroll handler keeps it within the
     * BlueprintLimits wand air distance range, but this starting value of 8 is not itself clamped.
     */
    private static int airDistance = 8;

    private WandSelectionClient() {
    }

    /**
     * Replaces a left or right click with a server request only when the wand aims at air; every
     * other case returns without touching the event, so normal block and entity interaction goes
     * on. The request carries 1 for attack and 2 for use, which the HUD text labels Pos1 and Pos2.
     * Swinging the hand and then cancelling the event stops the normal action for that press.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null
                || PreviewState.get() != null || event.getHand() != InteractionHand.MAIN_HAND
                || !BlueprintWand.is(minecraft.player.getMainHandItem())) return;
        if (!event.isAttack() && !event.isUseItem()) return;
        if (minecraft.hitResult == null || minecraft.hitResult.getType() != HitResult.Type.MISS) return;
        Optional<BlockPos> target = airTarget(minecraft);
        if (target.isEmpty()) return;
        ModNetwork.sendToServer(new ModNetwork.AirSelectionRequest(event.isAttack() ? 1 : 2, target.get()));
        event.setSwingHand(true);
        event.setCanceled(true);
    }

    /**
     * Takes wheel input only while airTarget would give a target, so scrolling without the wand,
     * or over a block, keeps its normal use. Each event moves the distance by exactly one,
     * whatever the delta's size; at the maximum, a further +1 is clamped back to the maximum.
     * Cancelling stops the game from acting on the same scroll.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (airTarget(minecraft).isEmpty() || event.getScrollDeltaY() == 0) return;
        int change = event.getScrollDeltaY() > 0 ? 1 : -1;
        airDistance = Math.max(BlueprintLimits.MIN_WAND_AIR_DISTANCE,
                Math.min(BlueprintLimits.MAX_WAND_AIR_DISTANCE, airDistance + change));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The box is drawn once per frame, at the stage after translucent blocks; every other
        // stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft minecraft = Minecraft.getInstance();
        Optional<BlockPos> target = airTarget(minecraft);
        if (!isWandActive(minecraft) || target.isEmpty()) return;
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Grows the box 0.003 on every side so its faces sit just outside the block's cube and do
        // not coincide with the faces of neighbouring blocks.
        AABB box = new AABB(target.get()).inflate(0.003D);
        poseStack.pushPose();
        // Moves world coordinates into camera-relative space; the popPose at the end undoes this
        // for later renderers.
        poseStack.translate(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes stay off while the translucent fill and outline are drawn, and are turned
        // back on, with blending off, before the pose is popped.
        RenderSystem.depthMask(false);
        VertexConsumer fill = buffers.getBuffer(RenderType.debugFilledBox());
        LevelRenderer.addChainedFilledBoxVertices(poseStack, fill, box.minX, box.minY, box.minZ,
                box.maxX, box.maxY, box.maxZ, 0.12F, 0.85F, 1.0F, 0.18F);
        // Flushing each batch at once draws it while the blend and depth state set above is still
        // in force.
        buffers.endBatch(RenderType.debugFilledBox());
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        LevelRenderer.renderLineBox(poseStack, lines, box, 0.18F, 0.9F, 1.0F, 0.95F);
        buffers.endBatch(RenderType.lines());
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * The panel is at most 560 pixels wide and otherwise the screen width minus 16, centred on the
     * screen. For example, a 400-pixel-wide GUI gets a 384-pixel panel from x 8 to 392, spanning y
     * 7 to 29, with the text centred at y 14.
     */
    public static void renderHud(GuiGraphics graphics, DeltaTracker partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isWandActive(minecraft) || minecraft.options.hideGui) return;
        String message = airTarget(minecraft)
                .map(position -> "Air target " + position.toShortString() + "  |  Distance " + airDistance + "  |  Wheel adjust  |  Left Pos1  Right Pos2")
                .orElse("Blueprint Wand  |  Left-click Position 1  |  Right-click Position 2  |  Aim at air for air target");
        int screenWidth = graphics.guiWidth();
        int panelWidth = Math.min(560, screenWidth - 16);
        int left = (screenWidth - panelWidth) / 2;
        graphics.fill(left, 7, left + panelWidth, 29, 0xA0101822);
        graphics.renderOutline(left, 7, panelWidth, 22, 0xCC45D6FF);
        graphics.drawCenteredString(minecraft.font, message, screenWidth / 2, 14, 0xB8EFFF);
    }

    // Block at airDistance along the camera's look direction, only while the wand aims at nothing.
    public static Optional<BlockPos> airTarget(Minecraft minecraft) {
        if (!isWandActive(minecraft) || minecraft.hitResult == null
                || minecraft.hitResult.getType() != HitResult.Type.MISS) return Optional.empty();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 look = new Vec3(camera.getLookVector());
        // A look vector of near-zero length gives no usable direction to normalise, so there is no
        // target.
        if (look.lengthSqr() < 0.0001D) return Optional.empty();
        // BlockPos.containing floors each coordinate. For example, a camera at (0.5, 64.6, 0.5)
        // looking along +X with distance 8 reaches (8.5, 64.6, 0.5), which is block (8, 64, 0).
        return Optional.of(BlockPos.containing(camera.getPosition().add(look.normalize().scale(airDistance))));
    }

    /**
     * The conditions shared by the key, scroll, render and HUD handlers. Any non-null PreviewState
     * turns all wand air handling off.
     */
    private static boolean isWandActive(Minecraft minecraft) {
        return minecraft.player != null && minecraft.level != null && minecraft.screen == null
                && PreviewState.get() == null && BlueprintWand.is(minecraft.player.getMainHandItem());
    }
}
