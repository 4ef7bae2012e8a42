/*
 * Client-only packet entry points, each passing its message unchanged to the ClientState method of
 * the same name.
 */
package dev.evvano.client;

import dev.evvano.network.ModNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {
	private ClientPacketHandlers() {}

	public static void onExportChunk(ModNetwork.ExportChunk message) {
		ClientState.onExportChunk(message);
	}

	public static void onServerMessage(ModNetwork.ServerMessage message) {
		ClientState.onServerMessage(message);
	}

	public static void onImportAnalysis(ModNetwork.ImportAnalysis message) {
		ClientState.onImportAnalysis(message);
	}

	public static void onRestorePreview(ModNetwork.RestorePreview message) {
		ClientState.onRestorePreview(message);
	}
}
