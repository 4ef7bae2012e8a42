/*
 * Remembers each player's latest placement and removes it again on request, spreading the work
 * over server ticks. rememberCompleted snapshots what actually stands at each placed position and
 * stores it under the player's id with a random token. That token is embedded in the clickable
 * Undo and Back to Blueprint chat commands. request accepts only that token, consumes the record
 * and starts an UndoSession. onServerTick then advances each session: it removes, last to first,
 * only blocks still matching their snapshot, then sends updates for the removed positions. A
 * logout drops only the pending record; server stop clears everything.
 */
package dev.evvano.placement;

import dev.evvano.BlueprintLimits;
import dev.evvano.EvvaNo;
import dev.evvano.network.ServerTransferManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class UndoManager {
    /**
     * At most one record per player: a new placement replaces the old one and thereby retires the
     * token in its chat buttons.
     */
    private static final Map<UUID, UndoRecord> LAST_PLACEMENTS = new HashMap<>();
    /**
     * Running sessions; onServerTick removes an entry once its tick() returns true.
     */
    private static final Map<UUID, UndoSession> ACTIVE_UNDOS = new HashMap<>();

    private UndoManager() {
    }

    public static boolean hasActiveSession(UUID playerId) {
        return ACTIVE_UNDOS.containsKey(playerId);
    }

    /**
     * placedBlocks supplies the positions to snapshot; the chat message counts all of them even
     * when some are left out of the snapshot list.
     */
    public static void rememberCompleted(ServerPlayer player, ServerLevel level,
                                         List<ResolvedBlock> placedBlocks, int skippedBlocks,
                                         PlacementContext context) {
        List<PlacedSnapshot> snapshots = new ArrayList<>(placedBlocks.size());
        for (ResolvedBlock placed : placedBlocks) {
            BlockState actual = level.getBlockState(placed.position());
            // Positions that are air now are not recorded, so undo never touches them.
            if (actual.isAir()) {
                continue;
            }
            BlockEntity blockEntity = level.getBlockEntity(placed.position());
            ResourceLocation blockEntityType = blockEntity == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType());
            CompoundTag blockEntityData = null;
            if (blockEntity != null) {
                try {
                    // This full saved tag is what stillMatches compares later; if saving throws,
                    // the position is left out of undo entirely rather than recorded without data.
                    blockEntityData = blockEntity.saveWithFullMetadata(level.registryAccess());
                } catch (RuntimeException exception) {
                    EvvaNo.LOGGER.warn("Excluded block entity at {} from undo because its placed data could not be recorded.", placed.position(), exception);
                    continue;
                }
            }
            snapshots.add(new PlacedSnapshot(placed.position(), actual, blockEntityType, blockEntityData));
        }
        // Token lies in 1 to Integer.MAX_VALUE - 1; request compares it with the number in the
        // clicked command.
        int token = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        LAST_PLACEMENTS.put(player.getUUID(), new UndoRecord(token, level.dimension(), snapshots, context));
        // The note appears only when something was skipped, e.g. 3 gives " (3 missing skipped)".
        String skipped = skippedBlocks == 0 ? "" : " (" + skippedBlocks + " missing skipped)";
        MutableComponent message = Component.literal("Blueprint placed: " + placedBlocks.size() + " blocks" + skipped + ". ")
                .withStyle(ChatFormatting.GREEN);
        message.append(Component.literal("[Undo]").withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/blueprintundo " + token))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Remove this placement")))));
        message.append(Component.literal(" "));
        message.append(Component.literal("[Back to Blueprint]").withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/blueprintback " + token))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Remove this placement and reopen its preview here")))));
        player.sendSystemMessage(message);
    }

    public static int request(ServerPlayer player, int token) {
        return request(player, token, false);
    }

    public static int requestBack(ServerPlayer player, int token) {
        return request(player, token, true);
    }

    /**
     * Returns 1 when a session starts and 0 after telling the player why not; every check runs
     * before the record is consumed, so a refused click leaves the button usable.
     */
    private static int request(ServerPlayer player, int token, boolean returnToPreview) {
        UUID playerId = player.getUUID();
        UndoRecord record = LAST_PLACEMENTS.get(playerId);
        if (record == null || record.token() != token) {
            player.displayClientMessage(Component.literal("That undo button is no longer active.")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // One Blueprint Share operation per player at a time: a running placement or undo blocks a
        // new request.
        if (PlacementManager.hasActiveSession(playerId) || ACTIVE_UNDOS.containsKey(playerId)) {
            player.displayClientMessage(Component.literal("Wait for the current Blueprint Share operation to finish.")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        ServerLevel level = player.server.getLevel(record.dimension());
        if (level == null) {
            player.displayClientMessage(Component.literal("The placement dimension is unavailable.")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // Plain undo works from any dimension if the chunks are loaded; reopening the preview
        // needs the player in the placement dimension.
        if (returnToPreview && !player.serverLevel().dimension().equals(record.dimension())) {
            player.displayClientMessage(Component.literal("Return to the placement dimension before reopening its blueprint.")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // A single unloaded chunk among the recorded positions refuses the whole undo.
        for (PlacedSnapshot snapshot : record.blocks()) {
            if (!level.hasChunk(snapshot.position().getX() >> 4, snapshot.position().getZ() >> 4)) {
                player.displayClientMessage(Component.literal("Return near the placed blueprint before undoing it.")
                        .withStyle(ChatFormatting.RED), false);
                return 0;
            }
        }
        // Removing the record before starting the session makes each token single use.
        LAST_PLACEMENTS.remove(playerId);
        ACTIVE_UNDOS.put(playerId, new UndoSession(
                player, level, record.blocks(), record.context(), returnToPreview));
        String action = returnToPreview ? "Returning to blueprint preview..." : "Undoing blueprint...";
        player.displayClientMessage(Component.literal(action)
                .withStyle(ChatFormatting.AQUA), true);
        return 1;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Removing through the iterator drops finished sessions during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, UndoSession>> iterator = ACTIVE_UNDOS.entrySet().iterator();
        while (iterator.hasNext()) {
            UndoSession session = iterator.next().getValue();
            if (session.tick()) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        // A session already running keeps ticking; its messages are simply dropped while the
        // player is offline.
        LAST_PLACEMENTS.remove(playerId);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LAST_PLACEMENTS.clear();
        ACTIVE_UNDOS.clear();
    }

    private record UndoRecord(
            int token,
            ResourceKey<Level> dimension,
            List<PlacedSnapshot> blocks,
            PlacementContext context
    ) {
        private UndoRecord {
            // List.copyOf yields an unmodifiable list, so later changes to the caller's list
            // cannot alter the record.
            blocks = List.copyOf(blocks);
        }
    }

    private record PlacedSnapshot(
            BlockPos position,
            BlockState state,
            ResourceLocation blockEntityType,
            CompoundTag blockEntityData
    ) {
        /**
         * Same copying as ResolvedBlock, so the data stillMatches compares against cannot be
         * changed from outside.
         */
        private PlacedSnapshot {
            position = position.immutable();
            blockEntityData = blockEntityData == null ? null : blockEntityData.copy();
        }

        public CompoundTag blockEntityData() {
            return blockEntityData == null ? null : blockEntityData.copy();
        }
    }

    /**
     * tick() is called once per server tick and returns true when the session is done, whether it
     * succeeded or stopped.
     */
    private static final class UndoSession {
        private enum Stage {
            REMOVING,
            UPDATING
        }

        // Notify clients and suppress drops while removing.
        private static final int REMOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS;

        private final UUID playerId;
        /**
         * The server and player id are kept instead of the player object, and the player is looked
         * up again when needed, since they may be offline by then.
         */
        private final MinecraftServer server;
        private final ServerLevel level;
        private final List<PlacedSnapshot> blocks;
        private final PlacementContext context;
        private final boolean returnToPreview;
        /**
         * Only positions actually cleared are collected; the UPDATING stage and the final counts
         * read this list.
         */
        private final List<BlockPos> removedPositions = new ArrayList<>();
        private Stage stage = Stage.REMOVING;
        private int removeIndex;
        private int updateIndex;
        private int skipped;

        private UndoSession(ServerPlayer player, ServerLevel level,
                            List<PlacedSnapshot> blocks, PlacementContext context,
                            boolean returnToPreview) {
            this.playerId = player.getUUID();
            this.server = player.server;
            this.level = level;
            this.blocks = blocks;
            this.context = context;
            this.returnToPreview = returnToPreview;
            // Removal walks from the last snapshot to the first; an empty list gives -1, so the
            // first tick switches straight to UPDATING.
            this.removeIndex = blocks.size() - 1;
        }

        private boolean tick() {
            try {
                return stage == Stage.REMOVING ? removeBatch() : updateBatch();
            } catch (RuntimeException exception) {
                EvvaNo.LOGGER.error("Blueprint undo failed safely", exception);
                finishMessage("Undo stopped safely after removing " + removedPositions.size() + " blocks.", true);
                return true;
            }
        }

        private boolean removeBatch() {
            int processed = 0;
            // Post-increment lets exactly BLOCKS_PER_TICK snapshots through per tick; with a limit
            // of 3 and 7 snapshots, ticks handle indices 6 to 4, 3 to 1, then 0.
            while (removeIndex >= 0 && processed++ < BlueprintLimits.BLOCKS_PER_TICK) {
                PlacedSnapshot snapshot = blocks.get(removeIndex--);
                // Blocks changed since placement are left in place and counted as skipped.
                if (!stillMatches(snapshot)) {
                    skipped++;
                    continue;
                }
                if (BlockRemovalSupport.removeWithoutDrops(level, snapshot.position(), snapshot.state(), REMOVE_FLAGS)) {
                    removedPositions.add(snapshot.position());
                } else {
                    skipped++;
                }
            }
            // Still returns false, so updating begins on the next tick.
            if (removeIndex < 0) {
                stage = Stage.UPDATING;
            }
            return false;
        }

        private boolean updateBatch() {
            int processed = 0;
            while (updateIndex < removedPositions.size() && processed++ < BlueprintLimits.BLOCKS_PER_TICK) {
                BlockPos position = removedPositions.get(updateIndex++);
                // Client and neighbour updates are only sent once every matching block is gone, so
                // neighbours are notified against the final state.
                level.sendBlockUpdated(position, Blocks.AIR.defaultBlockState(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.updateNeighborsAt(position, Blocks.AIR);
            }
            if (updateIndex < removedPositions.size()) {
                return false;
            }
            String kept = skipped == 0 ? "" : " " + skipped + " changed blocks were kept.";
            if (returnToPreview) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // If the player is offline or restoreAfterUndo returns false, the removal still
                // stands and only the error message follows.
                if (player != null && ServerTransferManager.restoreAfterUndo(player, context)) {
                    finishMessage("Back to blueprint preview: " + removedPositions.size()
                            + " placed blocks removed." + kept, false);
                } else {
                    finishMessage("The blocks were removed, but the blueprint preview could not be reopened." + kept, true);
                }
            } else {
                finishMessage("Blueprint undone: " + removedPositions.size()
                        + " blocks removed." + kept, false);
            }
            return true;
        }

        /**
         * Matches only if the state is equal and either both lack a block entity, or the current
         * one has the recorded type and a full save equal to the recorded tag; e.g. a chest whose
         * contents changed no longer matches.
         */
        private boolean stillMatches(PlacedSnapshot snapshot) {
            if (!level.getBlockState(snapshot.position()).equals(snapshot.state())) {
                return false;
            }
            BlockEntity current = level.getBlockEntity(snapshot.position());
            if (snapshot.blockEntityType() == null) {
                return current == null;
            }
            if (current == null || !snapshot.blockEntityType().equals(
                    BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(current.getType()))) {
                return false;
            }
            try {
                return current.saveWithFullMetadata(level.registryAccess()).equals(snapshot.blockEntityData());
            } catch (RuntimeException exception) {
                EvvaNo.LOGGER.warn("Kept block entity at {} because its current data could not be compared for undo.", snapshot.position(), exception);
                // A block entity that cannot be saved counts as changed, so it is kept.
                return false;
            }
        }

        private void finishMessage(String message, boolean error) {
            // The message is dropped when the player is no longer online.
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                player.displayClientMessage(Component.literal(message)
                        .withStyle(error ? ChatFormatting.RED : ChatFormatting.GREEN), false);
            }
        }
    }
}
