/*
 * Turns wand clicks into selection corners and keeps the per-player selection store tidy.
 * Left-clicking a block sets corner 1 and right-clicking sets corner 2, both through
 * SelectionManager, and selectAir does the same for a position supplied by other code. Each update
 * shows the corner on the player's action bar, and adds the box size and volume once both corners
 * exist. A player's selection is dropped when they log out, and every selection is dropped when
 * the server stops.
 */
package dev.evvano.selection;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class SelectionEvents {
    private SelectionEvents() {}

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND
                || !BlueprintWand.is(event.getItemStack())) {
            return;
        }
        // Cancelling keeps the click from starting to break the block, so marking a corner leaves
        // the world unchanged.
        event.setCanceled(true);
        PlayerSelection selection = SelectionManager.setFirst(
                player.getUUID(), player.level().dimension(), event.getPos());
        showCorner(player, 1, event.getPos(), selection);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The main-hand test keeps the off-hand pass of this event from setting the corner a
        // second time.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND
                || !BlueprintWand.is(event.getItemStack())) {
            return;
        }
        event.setCanceled(true);
        // Cancelling blocks the block's normal use, such as opening a door or chest, and the
        // SUCCESS result reports the interaction as handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
        PlayerSelection selection = SelectionManager.setSecond(
                player.getUUID(), player.level().dimension(), event.getPos());
        showCorner(player, 2, event.getPos(), selection);
    }

    public static void selectAir(ServerPlayer player, int corner, BlockPos position) {
        // Corner numbers other than 1 or 2 give null, so nothing is stored or shown.
        PlayerSelection selection = switch (corner) {
            case 1 -> SelectionManager.setFirst(
                    player.getUUID(), player.level().dimension(), position);
            case 2 -> SelectionManager.setSecond(
                    player.getUUID(), player.level().dimension(), position);
            default -> null;
        };
        if (selection != null) {
            showCorner(player, corner, position, selection);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        SelectionManager.clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SelectionManager.clearAll();
    }

    private static void showCorner(ServerPlayer player, int corner, BlockPos position, PlayerSelection selection) {
        Component message = Component.literal("Position " + corner + ": " + format(position))
                .withStyle(ChatFormatting.AQUA);
        // The size suffix uses the selection's own width, height, depth and volume, and appears
        // only once both corners are set.
        if (selection.complete()) {
            message = message.copy().append(Component.literal(" | "
                    + selection.width() + "x" + selection.height() + "x" + selection.depth()
                    + " (" + selection.volume() + " blocks) | Press B")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Passing true sends the message to the action bar instead of chat, so repeated clicks
        // replace the line rather than filling the chat log.
        player.displayClientMessage(message, true);
    }

    private static String format(BlockPos position) {
        return position.getX() + ", " + position.getY() + ", " + position.getZ();
    }
}
