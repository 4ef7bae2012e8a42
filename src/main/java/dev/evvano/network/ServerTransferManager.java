/*
 * Runs the server side of share-code transfers. Export captures the player's selection, encodes it
 * and sends the code back in fixed-size chunks. Import follows a fixed order: beginUpload, then
 * acceptChunk for each chunk, then finishUpload, which decodes the code, checks compatibility and
 * sends an analysis. After that, decideMissing is called if needed, and place hands the creation
 * to PlacementManager. Two static maps keyed by player UUID hold the state: UPLOADS for partly
 * received codes and PENDING for decoded imports awaiting placement. rejectImport, logout and
 * server stop clear entries in both maps, and expire drops entries left idle too long.
 */
package dev.evvano.network;

import dev.evvano.BlueprintLimits;
import dev.evvano.EvvaNo;
import dev.evvano.compatibility.CompatibilityChecker;
import dev.evvano.compatibility.CompatibilityResult;
import dev.evvano.compatibility.MissingContent;
import dev.evvano.placement.PlacementContext;
import dev.evvano.placement.PlacementManager;
import dev.evvano.placement.PlacementPlan;
import dev.evvano.placement.PlacementValidator;
import dev.evvano.selection.PlayerSelection;
import dev.evvano.selection.SelectionManager;
import dev.evvano.serialization.BlueprintException;
import dev.evvano.serialization.BlueprintRotation;
import dev.evvano.serialization.CreationCaptureService;
import dev.evvano.serialization.CreationCodec;
import dev.evvano.serialization.SharedCreation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class ServerTransferManager {
    /**
     * Idle lifetime in server ticks for both maps; expire drops any entry whose lastTouchedTick is
     * older than the current tick minus this.
     */
    private static final int EXPIRE_AFTER_TICKS = 6000;
    /**
     * At most one upload per player; a new beginUpload replaces the previous entry.
     */
    private static final Map<UUID, UploadState> UPLOADS = new HashMap<>();
    /**
     * At most one decoded import per player, kept until it is placed, cancelled, rejected or
     * expired.
     */
    private static final Map<UUID, PendingImport> PENDING = new HashMap<>();

    private ServerTransferManager() {
    }

    public static void exportSelection(ServerPlayer player) {
        PlayerSelection selection = SelectionManager.get(player.getUUID()).orElse(null);
        if (selection == null || !selection.complete()) {
            // There is no transfer yet, so errors before a code exists carry transferId -1.
            send(player, ModNetwork.ServerMessageKind.EXPORT_ERROR, -1,
                    "Select two corners first with the Blueprint Wand from /wand.");
            return;
        }

        try {
            SharedCreation creation = CreationCaptureService.capture(player.serverLevel(), selection);
            String code = CreationCodec.encode(creation);
            int transferId = positiveRandomId();
            // For a chunk size of 1000, a 2500-character code gives three chunks, covering
            // [0,1000), [1000,2000) and [2000,2500); Math.min trims the last one.
            int chunks = chunkCount(code.length());
            for (int index = 0; index < chunks; index++) {
                int start = index * BlueprintLimits.TRANSFER_CHUNK_CHARACTERS;
                int end = Math.min(code.length(), start + BlueprintLimits.TRANSFER_CHUNK_CHARACTERS);
                ModNetwork.sendTo(player, new ModNetwork.ExportChunk(
                        transferId, index, chunks, code.substring(start, end)));
            }
            EvvaNo.LOGGER.info("Share code generated for {}: {} characters in {} chunks",
                    player.getGameProfile().getName(), code.length(), chunks);
        } catch (BlueprintException exception) {
            send(player, ModNetwork.ServerMessageKind.EXPORT_ERROR, -1, exception.getMessage());
        } catch (RuntimeException exception) {
            // Unexpected failures are logged with the stack trace, while the player gets only a
            // generic message.
            EvvaNo.LOGGER.error("Unexpected export failure for {}",
                    player.getGameProfile().getName(), exception);
            send(player, ModNetwork.ServerMessageKind.EXPORT_ERROR, -1,
                    "Export failed safely; see the server log.");
        }
    }

    public static void beginUpload(ServerPlayer player, ModNetwork.ImportStart message) {
        // The declared chunk count must equal the ceiling count for the declared length, so a
        // client cannot announce extra or fewer slots than the length implies; transfer ids must
        // be positive.
        int expectedChunks = chunkCount(message.totalCharacters());
        if (message.transferId() <= 0
                || message.totalCharacters() <= 0
                || message.totalCharacters() > BlueprintLimits.MAX_CODE_CHARACTERS
                || message.totalChunks() != expectedChunks
                || message.totalChunks() > BlueprintLimits.MAX_TRANSFER_CHUNKS) {
            rejectImport(player, message.transferId(), "Import transfer exceeds safe limits.");
            return;
        }

        // Every slot starts null and is filled once by acceptChunk; the start tick seeds the
        // expiry clock.
        UPLOADS.put(player.getUUID(), new UploadState(
                message.transferId(), message.totalCharacters(),
                new String[message.totalChunks()], player.server.getTickCount()));
        // Starting an upload discards any decoded import, so decideMissing or place with the old
        // id will then fail.
        PENDING.remove(player.getUUID());
    }

    public static void acceptChunk(ServerPlayer player, ModNetwork.ImportChunk message) {
        UploadState upload = UPLOADS.get(player.getUUID());
        // Rejects a chunk with no matching upload, an index outside the slots, an empty or
        // oversized chunk, or a slot that is already filled; any of these drops the whole upload
        // through rejectImport.
        if (upload == null
                || upload.transferId != message.transferId()
                || message.chunkIndex() < 0
                || message.chunkIndex() >= upload.chunks.length
                || message.chunk().isEmpty()
                || message.chunk().length() > BlueprintLimits.TRANSFER_CHUNK_CHARACTERS
                || upload.chunks[message.chunkIndex()] != null) {
            rejectImport(player, message.transferId(), "Import transfer is invalid or incomplete.");
            return;
        }
        upload.chunks[message.chunkIndex()] = message.chunk();
        // The running total is checked after storing, so chunks whose lengths add up past the
        // declared size abort the transfer; rejectImport then removes the upload along with that
        // chunk.
        upload.receivedCharacters += message.chunk().length();
        upload.lastTouchedTick = player.server.getTickCount();
        if (upload.receivedCharacters > upload.totalCharacters) {
            rejectImport(player, message.transferId(), "Import transfer exceeds its declared size.");
        }
    }

    public static void finishUpload(ServerPlayer player, int transferId) {
        // The upload is removed before validation, so each finish consumes it whether or not it
        // succeeds, and retrying needs a new beginUpload.
        UploadState upload = UPLOADS.remove(player.getUUID());
        if (upload == null
                || upload.transferId != transferId
                || upload.receivedCharacters != upload.totalCharacters) {
            rejectImport(player, transferId, "Import transfer is incomplete.");
            return;
        }

        StringBuilder assembled = new StringBuilder(upload.totalCharacters);
        // Chunks are joined in index order, and any slot still null rejects the import instead of
        // producing a short code.
        for (String chunk : upload.chunks) {
            if (chunk == null) {
                rejectImport(player, transferId, "Import transfer is incomplete.");
                return;
            }
            assembled.append(chunk);
        }

        try {
            SharedCreation creation = CreationCodec.decode(assembled.toString());
            CompatibilityResult compatibility = CompatibilityChecker.check(creation);
            // allowMissing starts as fullyCompatible, so a fully compatible import can go straight
            // to place, while an import with missing content needs decideMissing(true) first.
            PendingImport pending = new PendingImport(
                    transferId, creation, compatibility, compatibility.fullyCompatible(),
                    player.server.getTickCount());
            PENDING.put(player.getUUID(), pending);
            ModNetwork.sendTo(player, toAnalysis(pending));
        } catch (BlueprintException exception) {
            rejectImport(player, transferId, exception.getMessage());
        } catch (RuntimeException exception) {
            // Decoding client-supplied text can fail in ways other than BlueprintException; those
            // failures are logged as warnings and reported with a generic message.
            EvvaNo.LOGGER.warn("Rejected malformed import from {}",
                    player.getGameProfile().getName(), exception);
            rejectImport(player, transferId, "Invalid or corrupted share code.");
        }
    }

    /**
     * Declining cancels the import; accepting stores a copy with allowMissing set and refreshes
     * its tick, which also keeps it from expiring.
     */
    public static void decideMissing(ServerPlayer player, int transferId, boolean allowMissing) {
        PendingImport pending = PENDING.get(player.getUUID());
        if (pending == null || pending.transferId() != transferId) {
            // rejectImport also drops any upload in progress for this player.
            rejectImport(player, transferId, "This import session has expired.");
            return;
        }
        if (!allowMissing) {
            cancel(player, transferId);
            return;
        }

        PENDING.put(player.getUUID(), pending.withAllowMissing(true, player.server.getTickCount()));
        send(player, ModNetwork.ServerMessageKind.PREVIEW_READY, transferId,
                "Missing blocks will be skipped. Position the preview and place when ready.");
    }

    public static void place(ServerPlayer player, int transferId, BlockPos origin, int quarterTurns) {
        PendingImport pending = PENDING.get(player.getUUID());
        if (pending == null || pending.transferId() != transferId) {
            send(player, ModNetwork.ServerMessageKind.PLACEMENT_ERROR, transferId,
                    "This import session has expired. Paste the code again.");
            return;
        }
        // This is an early check for a clearer message; start repeats the check and also refuses
        // while an undo session runs.
        if (PlacementManager.hasActiveSession(player.getUUID())) {
            send(player, ModNetwork.ServerMessageKind.PLACEMENT_ERROR, transferId,
                    "Your previous placement is still running.");
            return;
        }

        try {
            BlueprintRotation rotation;
            try {
                // An invalid turn count becomes a BlueprintException, so every failure here
                // reaches the single catch and is sent as a placement error.
                rotation = BlueprintRotation.fromQuarterTurns(quarterTurns);
            } catch (IllegalArgumentException exception) {
                throw new BlueprintException("The requested blueprint rotation is invalid.");
            }

            // Compatibility is checked again rather than reusing the stored result, because it
            // reflects the server's content at the moment of placing.
            CompatibilityResult currentCompatibility = CompatibilityChecker.check(pending.creation());
            PlacementPlan plan = PlacementValidator.validate(player, pending.creation(),
                    currentCompatibility, pending.allowMissing(), origin, rotation);
            PlacementContext context = new PlacementContext(transferId, pending.creation(),
                    pending.allowMissing(), origin, rotation);
            // start also returns false while an UndoManager session is active.
            if (!PlacementManager.start(player, context, plan)) {
                throw new BlueprintException("A placement session is already active.");
            }
            // The pending import is removed only after the session starts, so a failed validation
            // keeps it for another try at a different origin or rotation.
            PENDING.remove(player.getUUID());
            send(player, ModNetwork.ServerMessageKind.PLACEMENT_ACCEPTED, transferId,
                    "Placement validated. Placing " + plan.blocks().size() + " blocks safely.");
        } catch (BlueprintException exception) {
            send(player, ModNetwork.ServerMessageKind.PLACEMENT_ERROR, transferId, exception.getMessage());
        }
    }

    /**
     * Each map is cleared only when its id matches, so a cancel carrying a stale id leaves a newer
     * transfer untouched; no status is sent.
     */
    public static void cancel(ServerPlayer player, int transferId) {
        UploadState upload = UPLOADS.get(player.getUUID());
        if (upload != null && upload.transferId == transferId) {
            UPLOADS.remove(player.getUUID());
        }
        PendingImport pending = PENDING.get(player.getUUID());
        if (pending != null && pending.transferId() == transferId) {
            PENDING.remove(player.getUUID());
        }
    }

    /**
     * Rebuilds a pending import from a finished placement's context, so the player can place it
     * again, and tells the client to show the preview at the old origin and rotation. allowMissing
     * is taken from the context rather than recomputed. On failure the pending entry is cleared
     * and false is returned.
     */
    public static boolean restoreAfterUndo(ServerPlayer player, PlacementContext context) {
        try {
            CompatibilityResult compatibility = CompatibilityChecker.check(context.creation());
            PENDING.put(player.getUUID(), new PendingImport(
                    context.transferId(), context.creation(), compatibility,
                    context.allowMissing(), player.server.getTickCount()));
            ModNetwork.sendTo(player, new ModNetwork.RestorePreview(
                    context.transferId(), context.origin(), context.rotation().quarterTurns()));
            return true;
        } catch (RuntimeException exception) {
            EvvaNo.LOGGER.error(
                    "Could not restore the completed placement preview for {}.",
                    player.getGameProfile().getName(), exception);
            PENDING.remove(player.getUUID());
            return false;
        }
    }

    public static void expire(MinecraftServer server) {
        // For example, at tick 10000 the cutoff is 4000, so an entry last touched at 3999 is
        // removed and one touched at 4000 is kept.
        int cutoff = server.getTickCount() - EXPIRE_AFTER_TICKS;
        UPLOADS.entrySet().removeIf(entry -> entry.getValue().lastTouchedTick < cutoff);
        PENDING.entrySet().removeIf(entry -> entry.getValue().lastTouchedTick() < cutoff);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        UPLOADS.remove(playerId);
        PENDING.remove(playerId);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        UPLOADS.clear();
        PENDING.clear();
    }

    /**
     * Converts the compatibility result into wire records, turning registry entries into strings.
     */
    private static ModNetwork.ImportAnalysis toAnalysis(PendingImport pending) {
        List<ModNetwork.MissingWire> missing = new ArrayList<>();
        for (MissingContent item : pending.compatibility().missingContent()) {
            missing.add(new ModNetwork.MissingWire(
                    item.namespace(), item.displayName(), item.blockCount(),
                    item.registryEntries().stream().map(Object::toString).toList()));
        }
        return new ModNetwork.ImportAnalysis(pending.transferId(),
                pending.compatibility().totalBlockCount(),
                pending.compatibility().missingBlockCount(), missing);
    }

    private static int chunkCount(int characters) {
        // This is ceiling division: for a chunk size of 1000, 2500 characters give (2500 + 999) /
        // 1000 = 3, 2000 give 2, and 0 give 0.
        return (characters + BlueprintLimits.TRANSFER_CHUNK_CHARACTERS - 1)
                / BlueprintLimits.TRANSFER_CHUNK_CHARACTERS;
    }

    private static int positiveRandomId() {
        // The upper bound is exclusive, so ids range from 1 to Integer.MAX_VALUE - 1 and are never
        // zero or negative.
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }

    /**
     * Clears both maps for the player whatever the transferId is, then reports the reason as an
     * import error.
     */
    private static void rejectImport(ServerPlayer player, int transferId, String reason) {
        UPLOADS.remove(player.getUUID());
        PENDING.remove(player.getUUID());
        send(player, ModNetwork.ServerMessageKind.IMPORT_ERROR, transferId, reason);
    }

    private static void send(ServerPlayer player, ModNetwork.ServerMessageKind kind,
                             int transferId, String message) {
        ModNetwork.sendStatus(player, kind, transferId, message);
    }

    /**
     * Mutable upload progress: receivedCharacters is the sum of the lengths of stored chunks, and
     * lastTouchedTick advances with each accepted chunk.
     */
    private static final class UploadState {
        private final int transferId;
        private final int totalCharacters;
        private final String[] chunks;
        private int receivedCharacters;
        private int lastTouchedTick;

        private UploadState(int transferId, int totalCharacters, String[] chunks,
                            int lastTouchedTick) {
            this.transferId = transferId;
            this.totalCharacters = totalCharacters;
            this.chunks = chunks;
            this.lastTouchedTick = lastTouchedTick;
        }
    }
}
