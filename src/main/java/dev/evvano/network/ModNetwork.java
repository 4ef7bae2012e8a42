/*
 * Declares every custom payload the mod sends between client and server, binds each to a wire
 * codec and a handler, and offers small send helpers. Server-bound payloads pass through a check
 * that the sender is a server player, then go to the transfer manager or, for air selections,
 * through a chain of world checks to the selection events. Client-bound payloads go straight to
 * the client handler class. Every import message carries a transferId, so start, chunk, finish,
 * decision, place and cancel requests can refer to one upload. Each encoder and its decoder must
 * write and read fields in the same order.
 */
package dev.evvano.network;

import dev.evvano.BlueprintLimits;
import dev.evvano.EvvaNo;
import dev.evvano.client.ClientPacketHandlers;
import dev.evvano.selection.BlueprintWand;
import dev.evvano.selection.SelectionEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
        /**
         * Version string handed to the registrar for all payloads below; the registrar uses it to
         * tell apart incompatible payload sets, so it should change whenever any field layout here
         * changes.
         */
        private static final String PROTOCOL = "4";

        /**
         * Each type id is the mod namespace plus this path, and that id is what identifies the
         * payload on the wire, so both sides must register the same path for the same record.
         */
        private static final CustomPacketPayload.Type<ExportRequest> EXPORT_REQUEST = type("export_request");
        private static final CustomPacketPayload.Type<ExportChunk> EXPORT_CHUNK = type("export_chunk");
        private static final CustomPacketPayload.Type<ServerMessage> SERVER_MESSAGE = type("server_message");
        private static final CustomPacketPayload.Type<ImportStart> IMPORT_START = type("import_start");
        private static final CustomPacketPayload.Type<ImportChunk> IMPORT_CHUNK = type("import_chunk");
        private static final CustomPacketPayload.Type<ImportFinish> IMPORT_FINISH = type("import_finish");
        private static final CustomPacketPayload.Type<ImportAnalysis> IMPORT_ANALYSIS = type("import_analysis");
        private static final CustomPacketPayload.Type<ImportDecision> IMPORT_DECISION = type("import_decision");
        private static final CustomPacketPayload.Type<PlaceRequest> PLACE_REQUEST = type("place_request");
        private static final CustomPacketPayload.Type<CancelImport> CANCEL_IMPORT = type("cancel_import");
        private static final CustomPacketPayload.Type<AirSelectionRequest> AIR_SELECTION_REQUEST = type("air_selection");
        private static final CustomPacketPayload.Type<RestorePreview> RESTORE_PREVIEW = type("restore_preview");

        private ModNetwork() {
        }

        /**
         * Runs once on the registration event; each call pairs a type with its direction, its
         * codec and its handler, and a payload sent the other way is not accepted.
         */
        public static void register(RegisterPayloadHandlersEvent event) {
                PayloadRegistrar registrar = event.registrar(PROTOCOL);

                // The request has no fields, so the unit codec writes no bytes and decodes to the
                // one shared instance.
                registrar.playToServer(
                                EXPORT_REQUEST,
                                StreamCodec.unit(new ExportRequest()),
                                ModNetwork::handleExportRequest);

                registrar.playToClient(
                                EXPORT_CHUNK,
                                StreamCodec.of(ModNetwork::encodeExportChunk, ModNetwork::decodeExportChunk),
                                ModNetwork::handleExportChunk);

                registrar.playToClient(
                                SERVER_MESSAGE,
                                StreamCodec.of(ModNetwork::encodeServerMessage, ModNetwork::decodeServerMessage),
                                ModNetwork::handleServerMessage);

                registrar.playToServer(
                                IMPORT_START,
                                StreamCodec.of(ModNetwork::encodeImportStart, ModNetwork::decodeImportStart),
                                ModNetwork::handleImportStart);

                registrar.playToServer(
                                IMPORT_CHUNK,
                                StreamCodec.of(ModNetwork::encodeImportChunk, ModNetwork::decodeImportChunk),
                                ModNetwork::handleImportChunk);

                registrar.playToServer(
                                IMPORT_FINISH,
                                StreamCodec.of(
                                                (buffer, message) -> buffer.writeVarInt(message.transferId()),
                                                buffer -> new ImportFinish(buffer.readVarInt())),
                                ModNetwork::handleImportFinish);

                registrar.playToClient(
                                IMPORT_ANALYSIS,
                                StreamCodec.of(ModNetwork::encodeImportAnalysis, ModNetwork::decodeImportAnalysis),
                                ModNetwork::handleImportAnalysis);

                registrar.playToServer(
                                IMPORT_DECISION,
                                StreamCodec.of(
                                                (buffer, message) -> {
                                                        buffer.writeVarInt(message.transferId());
                                                        buffer.writeBoolean(message.allowMissing());
                                                },
                                                buffer -> new ImportDecision(buffer.readVarInt(), buffer.readBoolean())),
                                ModNetwork::handleImportDecision);

                // The turn count goes out as a single byte and comes back unsigned, so only 0 to
                // 255 survive the trip; a value of 3 reads back as 3, while -1 would read back as
                // 255.
                registrar.playToServer(
                                PLACE_REQUEST,
                                StreamCodec.of(
                                                (buffer, message) -> {
                                                        buffer.writeVarInt(message.transferId());
                                                        buffer.writeBlockPos(message.origin());
                                                        buffer.writeByte(message.quarterTurns());
                                                },
                                                buffer -> new PlaceRequest(
                                                                buffer.readVarInt(),
                                                                buffer.readBlockPos(),
                                                                buffer.readUnsignedByte())),
                                ModNetwork::handlePlaceRequest);

                registrar.playToServer(
                                CANCEL_IMPORT,
                                StreamCodec.of(
                                                (buffer, message) -> buffer.writeVarInt(message.transferId()),
                                                buffer -> new CancelImport(buffer.readVarInt())),
                                ModNetwork::handleCancelImport);

                // The corner is sent as one unsigned byte; the handler later accepts only 1 or 2,
                // so any other byte value is rejected there rather than here.
                registrar.playToServer(
                                AIR_SELECTION_REQUEST,
                                StreamCodec.of(
                                                (buffer, message) -> {
                                                        buffer.writeByte(message.corner());
                                                        buffer.writeBlockPos(message.position());
                                                },
                                                buffer -> new AirSelectionRequest(
                                                                buffer.readUnsignedByte(), buffer.readBlockPos())),
                                ModNetwork::handleAirSelectionRequest);

                // Same field layout as the place request, sent the other way to the client.
                registrar.playToClient(
                                RESTORE_PREVIEW,
                                StreamCodec.of(
                                                (buffer, message) -> {
                                                        buffer.writeVarInt(message.transferId());
                                                        buffer.writeBlockPos(message.origin());
                                                        buffer.writeByte(message.quarterTurns());
                                                },
                                                buffer -> new RestorePreview(
                                                                buffer.readVarInt(),
                                                                buffer.readBlockPos(),
                                                                buffer.readUnsignedByte())),
                                ModNetwork::handleRestorePreview);
        }

        /**
         * Only meaningful on the client side, where a server connection exists.
         */
        public static void sendToServer(CustomPacketPayload message) {
                PacketDistributor.sendToServer(message);
        }

        public static void sendTo(ServerPlayer player, CustomPacketPayload message) {
                PacketDistributor.sendToPlayer(player, message);
        }

        /**
         * Wraps a status kind, its transfer id and text into one message; the encoder caps the
         * text at 1024 characters, so longer text fails to encode.
         */
        public static void sendStatus(ServerPlayer player, ServerMessageKind kind, int transferId, String message) {
                sendTo(player, new ServerMessage(kind, transferId, message));
        }

        /**
         * Generic so each constant above infers its own payload type from the field it is assigned
         * to.
         */
        private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
                return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(EvvaNo.MOD_ID, path));
        }

        /**
         * Yields null when the context's player is not a server player; every server-bound handler
         * then drops the message without a reply.
         */
        private static ServerPlayer serverPlayer(IPayloadContext context) {
                return context.player() instanceof ServerPlayer player ? player : null;
        }

        /**
         * The server-bound handlers below only unwrap the record and delegate; validation of ids,
         * chunk order and limits is left to the transfer manager.
         */
        private static void handleExportRequest(ExportRequest message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.exportSelection(player);
                }
        }

        private static void handleImportStart(ImportStart message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.beginUpload(player, message);
                }
        }

        private static void handleImportChunk(ImportChunk message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.acceptChunk(player, message);
                }
        }

        private static void handleImportFinish(ImportFinish message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.finishUpload(player, message.transferId());
                }
        }

        private static void handleImportDecision(ImportDecision message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.decideMissing(player, message.transferId(), message.allowMissing());
                }
        }

        private static void handlePlaceRequest(PlaceRequest message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.place(
                                        player,
                                        message.transferId(),
                                        message.origin(),
                                        message.quarterTurns());
                }
        }

        private static void handleCancelImport(CancelImport message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player != null) {
                        ServerTransferManager.cancel(player, message.transferId());
                }
        }

        /**
         * Checks run in a fixed order and the first failure shows a red message and stops: wand in
         * main hand, corner value, reach, world and border bounds, loaded chunk, then the block
         * still being air. Only when every check passes is the selection recorded.
         */
        private static void handleAirSelectionRequest(AirSelectionRequest message, IPayloadContext context) {
                ServerPlayer player = serverPlayer(context);
                if (player == null) {
                        return;
                }
                if (!BlueprintWand.is(player.getMainHandItem())) {
                        showSelectionError(player, "Hold the Blueprint Wand from /wand first.");
                        return;
                }
                if (message.corner() != 1 && message.corner() != 2) {
                        showSelectionError(player, "Invalid Blueprint Wand corner.");
                        return;
                }

                // Reach is measured from the eyes to the centre of the target block and compared
                // in squared form to avoid a square root; with 66 the limit is 4356, so a target
                // 60 blocks away (3600) passes and one 70 away (4900) fails.
                Vec3 target = Vec3.atCenterOf(message.position());
                double maxReach = 66.0D;
                if (player.getEyePosition().distanceToSqr(target) > maxReach * maxReach) {
                        showSelectionError(player, "That air target is too far away.");
                        return;
                }
                // Both the build height range and the world border must contain the position;
                // either one alone is not enough.
                if (!player.level().isInWorldBounds(message.position())
                                || !player.level().getWorldBorder().isWithinBounds(message.position())) {
                        showSelectionError(player, "That air target is outside the world.");
                        return;
                }
                // Shifting by 4 turns block coordinates into chunk coordinates with floor
                // rounding, so x 37 gives chunk 2 and x -1 gives chunk -1. Checking this before
                // reading the block means the state lookup below only happens in a chunk that is
                // already present.
                if (!player.serverLevel().hasChunk(message.position().getX() >> 4, message.position().getZ() >> 4)) {
                        showSelectionError(player, "That air target is not in a loaded area.");
                        return;
                }
                // The client picked the spot as air; if the server now finds a block there, the
                // player is told to click that block instead of selecting empty space.
                if (!player.level().getBlockState(message.position()).isAir()) {
                        showSelectionError(player, "The air target changed; click the block directly.");
                        return;
                }

                SelectionEvents.selectAir(player, message.corner(), message.position());
        }

        /**
         * Passing true shows the text above the hotbar rather than in chat.
         */
        private static void showSelectionError(ServerPlayer player, String message) {
                player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.RED), true);
        }

        /**
         * Client-bound handlers forward the message without reading the context.
         */
        private static void handleExportChunk(ExportChunk message, IPayloadContext context) {
                ClientPacketHandlers.onExportChunk(message);
        }

        private static void handleServerMessage(ServerMessage message, IPayloadContext context) {
                ClientPacketHandlers.onServerMessage(message);
        }

        private static void handleImportAnalysis(ImportAnalysis message, IPayloadContext context) {
                ClientPacketHandlers.onImportAnalysis(message);
        }

        private static void handleRestorePreview(RestorePreview message, IPayloadContext context) {
                ClientPacketHandlers.onRestorePreview(message);
        }

        /**
         * Field order is id, index, total, then text; writeUtf rejects text longer than the chunk
         * limit, and the decoder below applies the same limit on read.
         */
        private static void encodeExportChunk(FriendlyByteBuf buffer, ExportChunk message) {
                buffer.writeVarInt(message.transferId());
                buffer.writeVarInt(message.chunkIndex());
                buffer.writeVarInt(message.totalChunks());
                buffer.writeUtf(message.chunk(), BlueprintLimits.TRANSFER_CHUNK_CHARACTERS);
        }

        private static ExportChunk decodeExportChunk(FriendlyByteBuf buffer) {
                return new ExportChunk(
                                buffer.readVarInt(),
                                buffer.readVarInt(),
                                buffer.readVarInt(),
                                buffer.readUtf(BlueprintLimits.TRANSFER_CHUNK_CHARACTERS));
        }

        /**
         * writeEnum sends the constant's ordinal, so the enum order at the end of this class is
         * part of the wire format.
         */
        private static void encodeServerMessage(FriendlyByteBuf buffer, ServerMessage message) {
                buffer.writeEnum(message.kind());
                buffer.writeVarInt(message.transferId());
                buffer.writeUtf(message.message(), 1024);
        }

        private static ServerMessage decodeServerMessage(FriendlyByteBuf buffer) {
                return new ServerMessage(buffer.readEnum(ServerMessageKind.class), buffer.readVarInt(), buffer.readUtf(1024));
        }

        /**
         * Announces only the upload's size in chunks and characters; the text itself follows in
         * separate chunk messages.
         */
        private static void encodeImportStart(FriendlyByteBuf buffer, ImportStart message) {
                buffer.writeVarInt(message.transferId());
                buffer.writeVarInt(message.totalChunks());
                buffer.writeVarInt(message.totalCharacters());
        }

        private static ImportStart decodeImportStart(FriendlyByteBuf buffer) {
                return new ImportStart(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
        }

        private static void encodeImportChunk(FriendlyByteBuf buffer, ImportChunk message) {
                buffer.writeVarInt(message.transferId());
                buffer.writeVarInt(message.chunkIndex());
                buffer.writeUtf(message.chunk(), BlueprintLimits.TRANSFER_CHUNK_CHARACTERS);
        }

        private static ImportChunk decodeImportChunk(FriendlyByteBuf buffer) {
                return new ImportChunk(buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(BlueprintLimits.TRANSFER_CHUNK_CHARACTERS));
        }

        /**
         * Writes the header counts, then for each group its namespace, display name, block count,
         * entry count and entries, with each string capped at 256 characters.
         */
        private static void encodeImportAnalysis(FriendlyByteBuf buffer, ImportAnalysis message) {
                buffer.writeVarInt(message.transferId());
                buffer.writeVarInt(message.totalBlocks());
                buffer.writeVarInt(message.missingBlocks());
                buffer.writeVarInt(message.missing().size());
                for (MissingWire missing : message.missing()) {
                        buffer.writeUtf(missing.namespace(), 256);
                        buffer.writeUtf(missing.displayName(), 256);
                        buffer.writeVarInt(missing.blockCount());
                        buffer.writeVarInt(missing.registryEntries().size());
                        for (String registryEntry : missing.registryEntries()) {
                                buffer.writeUtf(registryEntry, 256);
                        }
                }
        }

        /**
         * Reads in the exact order the encoder writes; a bad count throws and aborts decoding of
         * the whole message.
         */
        private static ImportAnalysis decodeImportAnalysis(FriendlyByteBuf buffer) {
                int transferId = buffer.readVarInt();
                int totalBlocks = buffer.readVarInt();
                int missingBlocks = buffer.readVarInt();
                int groupCount = buffer.readVarInt();
                // The group count comes from the sender, so it is bounded before it sizes the
                // list; a negative or oversized value is rejected rather than allocated.
                if (groupCount < 0 || groupCount > BlueprintLimits.MAX_PALETTE_ENTRIES) {
                        throw new IllegalArgumentException("Invalid missing-content group count");
                }
                List<MissingWire> missing = new ArrayList<>(groupCount);
                for (int group = 0; group < groupCount; group++) {
                        String namespace = buffer.readUtf(256);
                        String displayName = buffer.readUtf(256);
                        int blockCount = buffer.readVarInt();
                        int entryCount = buffer.readVarInt();
                        // Same bound for each group's entry list, checked before its list is
                        // sized.
                        if (entryCount < 0 || entryCount > BlueprintLimits.MAX_PALETTE_ENTRIES) {
                                throw new IllegalArgumentException("Invalid missing-content entry count");
                        }
                        List<String> entries = new ArrayList<>(entryCount);
                        for (int entry = 0; entry < entryCount; entry++) {
                                entries.add(buffer.readUtf(256));
                        }
                        missing.add(new MissingWire(namespace, displayName, blockCount, entries));
                }
                return new ImportAnalysis(transferId, totalBlocks, missingBlocks, missing);
        }

        /**
         * Each record's type() returns its matching constant, which lets the registrar find the
         * codec for an outgoing instance.
         */
        public record ExportRequest() implements CustomPacketPayload {
                @Override
                public Type<ExportRequest> type() {
                        return EXPORT_REQUEST;
                }
        }

        public record ExportChunk(int transferId, int chunkIndex, int totalChunks, String chunk)
                        implements CustomPacketPayload {
                @Override
                public Type<ExportChunk> type() {
                        return EXPORT_CHUNK;
                }
        }

        public record ImportStart(int transferId, int totalChunks, int totalCharacters) implements CustomPacketPayload {
                @Override
                public Type<ImportStart> type() {
                        return IMPORT_START;
                }
        }

        public record ImportChunk(int transferId, int chunkIndex, String chunk) implements CustomPacketPayload {
                @Override
                public Type<ImportChunk> type() {
                        return IMPORT_CHUNK;
                }
        }

        public record ImportFinish(int transferId) implements CustomPacketPayload {
                @Override
                public Type<ImportFinish> type() {
                        return IMPORT_FINISH;
                }
        }

        public record ImportDecision(int transferId, boolean allowMissing) implements CustomPacketPayload {
                @Override
                public Type<ImportDecision> type() {
                        return IMPORT_DECISION;
                }
        }

        /**
         * The origin is a block position and the turn count is expected to fit in one unsigned
         * byte, per the codec above.
         */
        public record PlaceRequest(int transferId, BlockPos origin, int quarterTurns) implements CustomPacketPayload {
                @Override
                public Type<PlaceRequest> type() {
                        return PLACE_REQUEST;
                }
        }

        public record CancelImport(int transferId) implements CustomPacketPayload {
                @Override
                public Type<CancelImport> type() {
                        return CANCEL_IMPORT;
                }
        }

        public record AirSelectionRequest(int corner, BlockPos position) implements CustomPacketPayload {
                @Override
                public Type<AirSelectionRequest> type() {
                        return AIR_SELECTION_REQUEST;
                }
        }

        public record RestorePreview(int transferId, BlockPos origin, int quarterTurns) implements CustomPacketPayload {
                @Override
                public Type<RestorePreview> type() {
                        return RESTORE_PREVIEW;
                }
        }

        /**
         * Not a payload itself; it travels only inside the analysis message. The compact
         * constructor replaces the list with an unmodifiable copy, and List.copyOf throws on a
         * null list or a null entry.
         */
        public record MissingWire(String namespace, String displayName, int blockCount, List<String> registryEntries) {
                public MissingWire {
                        registryEntries = List.copyOf(registryEntries);
                }
        }

        public record ServerMessage(ServerMessageKind kind, int transferId, String message)
                        implements CustomPacketPayload {
                @Override
                public Type<ServerMessage> type() {
                        return SERVER_MESSAGE;
                }
        }

        public record ImportAnalysis(
                        int transferId,
                        int totalBlocks,
                        int missingBlocks,
                        List<MissingWire> missing) implements CustomPacketPayload {
                /**
                 * Copies the group list into an unmodifiable list, with the same null rejection as
                 * above.
                 */
                public ImportAnalysis {
                        missing = List.copyOf(missing);
                }

                @Override
                public Type<ImportAnalysis> type() {
                        return IMPORT_ANALYSIS;
                }
        }

        /**
         * Sent by ordinal, so adding or reordering constants changes what older peers decode.
         */
        public enum ServerMessageKind {
                EXPORT_ERROR,
                IMPORT_ERROR,
                PREVIEW_READY,
                PLACEMENT_ACCEPTED,
                PLACEMENT_COMPLETE,
                PLACEMENT_ERROR
        }
}
