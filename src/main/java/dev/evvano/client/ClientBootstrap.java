/*
 * Client setup: it declares five key mappings under one category, and initialize, called by the
 * client entry point, queues key and HUD-layer registration on the mod bus. It also puts the
 * static client event classes on the game bus.
 */
package dev.evvano.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.evvano.EvvaNo;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class ClientBootstrap {
	/**
	 * Built by hand, but in the same form key("open_menu", GLFW_KEY_B) would produce.
	 */
	public static final KeyMapping OPEN_MENU = new KeyMapping(
			"key.evvano.open_menu",
			InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_B,
			"key.categories.evvano"
	);
	/**
	 * Each helper-built mapping is named "key.evvano." plus the given name, with default keys G,
	 * R, Enter and X.
	 */
	public static final KeyMapping MOVE_TO_CROSSHAIR = key("move_to_crosshair", GLFW.GLFW_KEY_G);
	public static final KeyMapping ROTATE = key("rotate", GLFW.GLFW_KEY_R);
	public static final KeyMapping PLACE = key("place", GLFW.GLFW_KEY_ENTER);
	public static final KeyMapping CANCEL = key("cancel", GLFW.GLFW_KEY_X);

	private ClientBootstrap() {}

	public static void initialize(IEventBus modEventBus) {
		modEventBus.addListener(ClientBootstrap::registerKeys);
		modEventBus.addListener(ClientBootstrap::registerOverlays);
		NeoForge.EVENT_BUS.register(ClientEvents.class);
		NeoForge.EVENT_BUS.register(PreviewRenderer.class);
		NeoForge.EVENT_BUS.register(WandSelectionClient.class);
		EvvaNo.LOGGER.debug("Blueprint Share client initialized");
	}

	/**
	 * Only mappings registered here show up in the controls menu and get key state, so all five
	 * must be listed.
	 */
	private static void registerKeys(RegisterKeyMappingsEvent event) {
		event.register(OPEN_MENU);
		event.register(MOVE_TO_CROSSHAIR);
		event.register(ROTATE);
		event.register(PLACE);
		event.register(CANCEL);
	}

	/**
	 * Both layers draw above all others; the preview HUD is registered first, then the wand HUD.
	 */
	private static void registerOverlays(RegisterGuiLayersEvent event) {
		event.registerAboveAll(
				ResourceLocation.fromNamespaceAndPath(EvvaNo.MOD_ID, "preview_hud"),
				PreviewHud::render
		);
		event.registerAboveAll(
				ResourceLocation.fromNamespaceAndPath(EvvaNo.MOD_ID, "wand_hud"),
				WandSelectionClient::renderHud
		);
	}

	private static KeyMapping key(String name, int defaultKey) {
		return new KeyMapping(
				"key.evvano." + name,
				InputConstants.Type.KEYSYM,
				defaultKey,
				"key.categories.evvano"
		);
	}
}
