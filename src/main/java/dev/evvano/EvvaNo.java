/*
 * Common mod entry point: the constructor hooks network registration onto the mod event bus and
 * puts the static server-side handler classes on the game event bus.
 */
package dev.evvano;

import com.mojang.logging.LogUtils;

import dev.evvano.command.BlueprintCommands;
import dev.evvano.network.ModNetwork;
import dev.evvano.network.ServerTransferManager;
import dev.evvano.placement.PlacementManager;
import dev.evvano.placement.UndoManager;
import dev.evvano.selection.SelectionEvents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(EvvaNo.MOD_ID)
public final class EvvaNo {
	public static final String MOD_ID = "evvano";
	/**
	 * One logger shared by the whole mod, including the client bootstrap.
	 */
	public static final Logger LOGGER = LogUtils.getLogger();

	public EvvaNo(IEventBus modEventBus) {
		modEventBus.addListener(ModNetwork::register);
		// Passing a Class registers its static @SubscribeEvent methods, so these handler classes
		// need no instances.
		NeoForge.EVENT_BUS.register(BlueprintCommands.class);
		NeoForge.EVENT_BUS.register(SelectionEvents.class);
		NeoForge.EVENT_BUS.register(ServerTransferManager.class);
		NeoForge.EVENT_BUS.register(PlacementManager.class);
		NeoForge.EVENT_BUS.register(UndoManager.class);
	}
}
