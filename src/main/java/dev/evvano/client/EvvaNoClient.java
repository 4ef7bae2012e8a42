/*
 * Client-only entry point that passes the mod event bus to ClientBootstrap.initialize.
 */
package dev.evvano.client;

import dev.evvano.EvvaNo;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = EvvaNo.MOD_ID, dist = Dist.CLIENT)
public final class EvvaNoClient {
	public EvvaNoClient(IEventBus modEventBus) {
		ClientBootstrap.initialize(modEventBus);
	}
}
