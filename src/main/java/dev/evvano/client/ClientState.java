/*
 * Client-side state for exporting and importing blueprint codes, all in static fields matched by
 * transfer id. Export: requestExport asks the server, onExportChunk collects the returned slices,
 * then decodes the code to verify it, saves it and shows it. Import: the code is compacted,
 * decoded locally and streamed to the server under a random id. The server then answers with an
 * analysis or PREVIEW_READY, which starts PreviewState. requestPlacement sends the origin and
 * rotation, and the server replies with acceptance, an error or RestorePreview. Messages for other
 * ids are ignored, and onLogout drops everything.
 */
package dev.evvano.client;

import dev.evvano.BlueprintLimits;
import dev.evvano.client.gui.CodeScreen;
import dev.evvano.client.gui.MissingContentScreen;
import dev.evvano.client.gui.ShareScreen;
import dev.evvano.client.saved.SavedBlueprintStore;
import dev.evvano.network.ModNetwork;
import dev.evvano.serialization.BlueprintException;
import dev.evvano.serialization.BlueprintRotation;
import dev.evvano.serialization.CreationCodec;
import dev.evvano.serialization.SharedCreation;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientState {
	private static ExportAssembly exportAssembly;
	private static String lastExportCode;
	/**
	 * Import waiting on the server; its transferId must match each server reply.
	 */
	private static PendingClientImport pendingImport;
	/**
	 * Snapshot taken at placement time, so RestorePreview can reopen the import after
	 * PLACEMENT_ACCEPTED has cleared pendingImport.
	 */
	private static PlacedPreview placedPreview;

	private ClientState() {}

	public static void requestExport() {
		exportAssembly = null;
		ModNetwork.sendToServer(new ModNetwork.ExportRequest());
		showMessage("Exporting selected region...", ChatFormatting.AQUA);
	}

	public static boolean hasLastExport() {
		return lastExportCode != null;
	}

	public static String lastExportCode() {
		return lastExportCode;
	}

	public static void startImport(String rawCode, Screen returnScreen) throws BlueprintException {
		startImport(rawCode, returnScreen, true);
	}

	/**
	 * Saved codes are not saved again.
	 */
	public static void startSavedBlueprint(String code, Screen returnScreen) throws BlueprintException {
		startImport(code, returnScreen, false);
	}

	private static void startImport(String rawCode, Screen returnScreen, boolean saveLocally) throws BlueprintException {
		String code = compact(rawCode);
		// Decoding first means an invalid code throws before any state changes or packets are
		// sent.
		SharedCreation creation = CreationCodec.decode(code);
		placedPreview = null;
		// A failed local save does not stop the import; it is only reported after sending.
		boolean saved = !saveLocally || SavedBlueprintStore.saveCode(code, creation);
		// The bound is exclusive, so ids range from 1 to Integer.MAX_VALUE - 1 and are never 0.
		int transferId = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
		pendingImport = new PendingClientImport(transferId, code, creation, false, returnScreen);
		// Ceiling division: 45,000 characters gives (45,000 + 19,999) / 20,000 = 3 slices,
		// covering [0, 20,000), [20,000, 40,000) and [40,000, 45,000). An empty code gives 0
		// slices, so only start and finish are sent.
		int totalChunks = (code.length() + BlueprintLimits.TRANSFER_CHUNK_CHARACTERS - 1) / BlueprintLimits.TRANSFER_CHUNK_CHARACTERS;
		ModNetwork.sendToServer(new ModNetwork.ImportStart(transferId, totalChunks, code.length()));
		for (int index = 0; index < totalChunks; index++) {
			int start = index * BlueprintLimits.TRANSFER_CHUNK_CHARACTERS;
			int end = Math.min(code.length(), start + BlueprintLimits.TRANSFER_CHUNK_CHARACTERS);
			ModNetwork.sendToServer(new ModNetwork.ImportChunk(transferId, index, code.substring(start, end)));
		}
		ModNetwork.sendToServer(new ModNetwork.ImportFinish(transferId));
		Minecraft.getInstance().setScreen(null);
		showMessage("Checking code and installed content...", ChatFormatting.AQUA);
		if (saveLocally && !saved) {
			showMessage("The code is valid, but its automatic local save failed.", ChatFormatting.RED);
		}
	}

	public static void onExportChunk(ModNetwork.ExportChunk message) {
		// Any out-of-range count (outside 1 to 40) or index drops the partial assembly.
		if (message.totalChunks() <= 0 || message.totalChunks() > BlueprintLimits.MAX_TRANSFER_CHUNKS
				|| message.chunkIndex() < 0 || message.chunkIndex() >= message.totalChunks()) {
			showMessage("The server sent an invalid export transfer.", ChatFormatting.RED);
			exportAssembly = null;
			return;
		}
		// A new transfer id replaces the assembly and discards its partial slices.
		if (exportAssembly == null || exportAssembly.transferId != message.transferId()) {
			exportAssembly = new ExportAssembly(message.transferId(), new String[message.totalChunks()]);
		}
		// A changed slice count or a repeated index aborts. Since duplicates are rejected,
		// received counts distinct slots.
		if (exportAssembly.chunks.length != message.totalChunks() || exportAssembly.chunks[message.chunkIndex()] != null) {
			showMessage("The export transfer was interrupted.", ChatFormatting.RED);
			exportAssembly = null;
			return;
		}
		exportAssembly.chunks[message.chunkIndex()] = message.chunk();
		exportAssembly.received++;
		if (exportAssembly.received != exportAssembly.chunks.length) {
			return;
		}

		StringBuilder code = new StringBuilder();
		for (String chunk : exportAssembly.chunks) {
			code.append(chunk);
		}
		try {
			// Verification failure leaves the previous lastExportCode in place; the finally block
			// clears the assembly either way.
			SharedCreation creation = CreationCodec.decode(code.toString());
			lastExportCode = code.toString();
			boolean saved = SavedBlueprintStore.saveCode(lastExportCode, creation);
			Minecraft.getInstance().setScreen(new CodeScreen(new ShareScreen(), lastExportCode));
			if (!saved) {
				showMessage("The code was created, but its automatic local save failed.", ChatFormatting.RED);
			}
		} catch (BlueprintException exception) {
			showMessage("Export verification failed: " + exception.getMessage(), ChatFormatting.RED);
		} finally {
			exportAssembly = null;
		}
	}

	public static void onImportAnalysis(ModNetwork.ImportAnalysis message) {
		if (pendingImport == null || pendingImport.transferId != message.transferId()) {
			return;
		}
		// With nothing missing, the preview starts at once; otherwise the user decides, and the
		// screen they came from is kept for going back.
		if (message.missing().isEmpty()) {
			beginPreview(false);
		} else {
			Minecraft.getInstance().setScreen(new MissingContentScreen(message, pendingImport.returnScreen));
		}
	}

	public static void allowMissing() {
		if (pendingImport == null) {
			return;
		}
		pendingImport = pendingImport.withAllowMissing(true);
		// The preview is not started here; the server's later PREVIEW_READY starts it with
		// allowMissing set.
		ModNetwork.sendToServer(new ModNetwork.ImportDecision(pendingImport.transferId, true));
		Minecraft.getInstance().setScreen(null);
	}

	public static void cancelImport() {
		cancelImport(null);
	}

	/**
	 * The server is told only if an import is pending, but local state is always cleared; a null
	 * nextScreen closes any screen.
	 */
	public static void cancelImport(Screen nextScreen) {
		if (pendingImport != null) {
			ModNetwork.sendToServer(new ModNetwork.CancelImport(pendingImport.transferId));
		}
		pendingImport = null;
		placedPreview = null;
		PreviewState.clear();
		Minecraft.getInstance().setScreen(nextScreen);
	}

	public static void requestPlacement() {
		PreviewState preview = PreviewState.get();
		// The flag blocks duplicate requests until a matching PLACEMENT_ERROR clears it.
		if (preview == null || preview.placementRequested()) {
			return;
		}
		preview.setPlacementRequested(true);
		// The snapshot is taken only when the preview belongs to the current import.
		if (pendingImport != null && pendingImport.transferId == preview.transferId()) {
			placedPreview = new PlacedPreview(pendingImport);
		}
		ModNetwork.sendToServer(new ModNetwork.PlaceRequest(preview.transferId(), preview.origin(), preview.rotation().quarterTurns()));
		showMessage("Validating destination...", ChatFormatting.AQUA);
	}

	public static void onRestorePreview(ModNetwork.RestorePreview message) {
		// Without a matching snapshot, the server is told to cancel that transfer.
		if (placedPreview == null || placedPreview.pendingImport().transferId() != message.transferId()) {
			ModNetwork.sendToServer(new ModNetwork.CancelImport(message.transferId()));
			showMessage("The placed blocks were removed, but this client no longer has that blueprint open.", ChatFormatting.RED);
			return;
		}
		BlueprintRotation rotation;
		try {
			rotation = BlueprintRotation.fromQuarterTurns(message.quarterTurns());
		} catch (IllegalArgumentException exception) {
			ModNetwork.sendToServer(new ModNetwork.CancelImport(message.transferId()));
			placedPreview = null;
			showMessage("The server sent an invalid restored rotation.", ChatFormatting.RED);
			return;
		}
		// The import is reinstated so later placement or cancel uses the same transfer id.
		pendingImport = placedPreview.pendingImport();
		placedPreview = null;
		PreviewState.startRestored(message.transferId(), pendingImport.creation(), message.origin(), rotation);
		Minecraft.getInstance().setScreen(null);
		showMessage("Blueprint preview restored at its last position and rotation.", ChatFormatting.AQUA);
	}

	public static void onLogout() {
		pendingImport = null;
		placedPreview = null;
		exportAssembly = null;
		PreviewState.clear();
	}

	public static void onServerMessage(ModNetwork.ServerMessage message) {
		switch (message.kind()) {
			case PREVIEW_READY -> {
				if (pendingImport != null && pendingImport.transferId == message.transferId()) {
					beginPreview(true);
				}
			}
			// placedPreview is left set here so a later RestorePreview can still reopen the
			// blueprint.
			case PLACEMENT_ACCEPTED -> {
				PreviewState.clear();
				pendingImport = null;
				Minecraft.getInstance().setScreen(null);
				showActionMessage(message.message(), ChatFormatting.GREEN);
			}
			case PLACEMENT_COMPLETE -> showMessage(message.message(), ChatFormatting.GREEN);
			// Only an import error drops the import; a placement error re-enables placing for the
			// matching preview; an export error is only shown.
			case EXPORT_ERROR, IMPORT_ERROR, PLACEMENT_ERROR -> {
				if (message.kind() == ModNetwork.ServerMessageKind.IMPORT_ERROR) {
					pendingImport = null;
					PreviewState.clear();
				}
				if (message.kind() == ModNetwork.ServerMessageKind.PLACEMENT_ERROR) {
					PreviewState preview = PreviewState.get();
					if (preview != null && preview.transferId() == message.transferId()) {
						preview.setPlacementRequested(false);
					}
				}
				showMessage(message.message(), ChatFormatting.RED);
			}
			default -> {
			}
		}
	}

	private static void beginPreview(boolean allowMissing) {
		if (pendingImport == null) {
			return;
		}
		// The flag is only ever raised here, never lowered.
		if (allowMissing && !pendingImport.allowMissing) {
			pendingImport = pendingImport.withAllowMissing(true);
		}
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null) {
			return;
		}
		// The origin is the player's block, unless a block face is targeted, in which case it is
		// the neighbour on that face.
		BlockPos origin = minecraft.player.blockPosition();
		if (minecraft.hitResult instanceof BlockHitResult hit && minecraft.hitResult.getType() == HitResult.Type.BLOCK) {
			origin = hit.getBlockPos().relative(hit.getDirection());
		}
		PreviewState.start(pendingImport.transferId, pendingImport.creation, origin);
		minecraft.setScreen(null);
		showMessage("Preview ready. Move normally; use arrows to position, R to rotate, and Enter to place.", ChatFormatting.AQUA);
	}

	/**
	 * Strips every whitespace character, so codes pasted with line breaks still decode; null gives
	 * an empty string.
	 */
	private static String compact(String input) {
		StringBuilder result = new StringBuilder(input == null ? 0 : input.length());
		if (input != null) {
			for (int index = 0; index < input.length(); index++) {
				char character = input.charAt(index);
				if (!Character.isWhitespace(character)) {
					result.append(character);
				}
			}
		}
		return result.toString();
	}

	private static void showMessage(String message, ChatFormatting color) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null) {
			minecraft.player.displayClientMessage(Component.literal(message).withStyle(color), false);
		}
	}

	/**
	 * The true flag shows the text above the hotbar instead of in chat.
	 */
	private static void showActionMessage(String message, ChatFormatting color) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null) {
			minecraft.player.displayClientMessage(Component.literal(message).withStyle(color), true);
		}
	}

	/**
	 * Each slot stays null until its slice arrives.
	 */
	private static final class ExportAssembly {
		private final int transferId;
		private final String[] chunks;
		private int received;

		private ExportAssembly(int transferId, String[] chunks) {
			this.transferId = transferId;
			this.chunks = chunks;
		}
	}

	private record PendingClientImport(int transferId, String code, SharedCreation creation, boolean allowMissing, Screen returnScreen) {
		/**
		 * Records are immutable, so a changed flag means a copy.
		 */
		private PendingClientImport withAllowMissing(boolean value) {
			return new PendingClientImport(transferId, code, creation, value, returnScreen);
		}
	}

	private record PlacedPreview(PendingClientImport pendingImport) {}
}
