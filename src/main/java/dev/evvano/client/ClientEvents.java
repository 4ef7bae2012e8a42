/*
 * Per-tick client input for the blueprint preview. With no preview, the menu key opens the share
 * screen. With a preview, each tick consumes menu clicks and handles cancel, move-to-crosshair and
 * place, then polls the arrow and page keys for repeated one-block moves. Rotation is handled in
 * the raw key event instead, so that the Shift modifier of that exact press can be read. The two
 * static fields track which movement key is held and for how long, and they are reset whenever
 * movement is not processed.
 */
package dev.evvano.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.evvano.client.gui.ShareScreen;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class ClientEvents {
	/**
	 * 0 means no movement key; 1 to 6 stand for Left, Right, Up, Down, Page Up and Page Down, in
	 * the order processDirectionalMovement checks them.
	 */
	private static int heldDirection;
	/**
	 * Ticks since heldDirection was first seen, starting at 0 on that first tick.
	 */
	private static int heldTicks;

	private ClientEvents() {}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		PreviewState preview = PreviewState.get();
		if (preview == null) {
			if (minecraft.player != null && minecraft.screen == null && ClientBootstrap.OPEN_MENU.consumeClick()) {
				minecraft.setScreen(new ShareScreen());
			}
			resetDirectionalRepeat();
			return;
		}

		// A preview cannot outlive the player or level, so it is discarded rather than suspended.
		if (minecraft.player == null || minecraft.level == null) {
			PreviewState.clear();
			resetDirectionalRepeat();
			return;
		}

		// An open screen pauses preview controls but keeps the preview.
		if (minecraft.screen != null) {
			resetDirectionalRepeat();
			return;
		}

		// The menu stays unavailable while a preview is active.
		ClientBootstrap.OPEN_MENU.consumeClick();
		if (ClientBootstrap.CANCEL.consumeClick()) {
			ClientState.cancelImport();
			resetDirectionalRepeat();
			return;
		}
		if (ClientBootstrap.MOVE_TO_CROSSHAIR.consumeClick()) {
			moveToCrosshair(minecraft, preview);
		}
		// Placement is read after move-to-crosshair, so when both fire in the same tick, the moved
		// origin is the one sent.
		if (ClientBootstrap.PLACE.consumeClick()) {
			ClientState.requestPlacement();
		}
		processDirectionalMovement(minecraft, preview);
	}

	@SubscribeEvent
	public static void onKeyInput(InputEvent.Key event) {
		// Only the initial press counts; key repeat and release events are ignored.
		if (event.getAction() != GLFW.GLFW_PRESS || !ClientBootstrap.ROTATE.matches(event.getKey(), event.getScanCode())) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		PreviewState preview = PreviewState.get();
		if (preview == null || minecraft.player == null || minecraft.level == null || minecraft.screen != null) {
			return;
		}
		if ((event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0) {
			preview.rotateCounterClockwise();
		} else {
			preview.rotateClockwise();
		}
		while (ClientBootstrap.ROTATE.consumeClick()) {
			// Drain queued clicks so the press rotates only once.
		}
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		ClientState.onLogout();
		resetDirectionalRepeat();
	}

	/**
	 * Aiming at a block puts the origin in the neighbour on the hit face. Otherwise it is the
	 * block 8 units along the look vector: a camera at (0.5, 64.2, 0.5) looking along +x gives
	 * (8.5, 64.2, 0.5), which is block (8, 64, 0).
	 */
	private static void moveToCrosshair(Minecraft minecraft, PreviewState preview) {
		BlockPos newOrigin;
		if (minecraft.hitResult instanceof BlockHitResult blockHit && minecraft.hitResult.getType() == HitResult.Type.BLOCK) {
			newOrigin = blockHit.getBlockPos().relative(blockHit.getDirection());
		} else {
			Camera camera = minecraft.gameRenderer.getMainCamera();
			Vec3 target = camera.getPosition().add(new Vec3(camera.getLookVector()).scale(8.0));
			newOrigin = BlockPos.containing(target);
		}
		preview.moveTo(newOrigin);
	}

	private static void processDirectionalMovement(Minecraft minecraft, PreviewState preview) {
		// Raw key state is polled each tick, so holding a key keeps moving without new key events;
		// if several are down, the first in this order wins.
		long window = minecraft.getWindow().getWindow();
		int direction = 0;
		if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT)) {
			direction = 1;
		} else if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT)) {
			direction = 2;
		} else if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_UP)) {
			direction = 3;
		} else if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_DOWN)) {
			direction = 4;
		} else if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_PAGE_UP)) {
			direction = 5;
		} else if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_PAGE_DOWN)) {
			direction = 6;
		}
		if (direction == 0) {
			resetDirectionalRepeat();
			return;
		}
		// Switching keys restarts the count. Moves happen at heldTicks 0, 8, 10, 12 and so on:
		// ticks 1 to 6 are under 7, and 7 is odd.
		if (direction != heldDirection) {
			heldDirection = direction;
			heldTicks = 0;
		} else {
			heldTicks++;
		}
		// Move on the first tick, then every other tick once the key has been held for a while.
		if (heldTicks != 0 && (heldTicks < 7 || (heldTicks & 1) != 0)) {
			return;
		}
		// Moves are along fixed world axes, not relative to the camera: left/right on x, up/down
		// on z, page keys on y.
		switch (direction) {
			case 1 -> preview.move(-1, 0, 0);
			case 2 -> preview.move(1, 0, 0);
			case 3 -> preview.move(0, 0, -1);
			case 4 -> preview.move(0, 0, 1);
			case 5 -> preview.move(0, 1, 0);
			case 6 -> preview.move(0, -1, 0);
			default -> {
			}
		}
	}

	private static void resetDirectionalRepeat() {
		heldDirection = 0;
		heldTicks = 0;
	}
}
