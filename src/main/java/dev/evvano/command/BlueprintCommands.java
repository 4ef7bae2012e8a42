package dev.evvano.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.evvano.placement.UndoManager;
import dev.evvano.selection.BlueprintWand;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The chat commands: /wand, and the /blueprintundo and /blueprintback commands that the links of
 * the "Blueprint placed" line run with their token.
 */
public final class BlueprintCommands {
    private BlueprintCommands() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The wand goes into the main hand, where the selection handlers look for it.
        dispatcher.register(Commands.literal("wand").executes(context -> {
            // This replaces whatever the main hand held. A source that is not a player, such as
            // the console, fails the command here.
            context.getSource().getPlayerOrException().setItemInHand(InteractionHand.MAIN_HAND, BlueprintWand.create());
            return 1;
        }));
        // The token is parsed as any int, negative included, to match the links. The value
        // UndoManager returns becomes the command's result.
        dispatcher.register(Commands.literal("blueprintundo")
                .then(Commands.argument("token", IntegerArgumentType.integer()).executes(context -> UndoManager.request(
                        context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "token")))));
        dispatcher.register(Commands.literal("blueprintback")
                .then(Commands.argument("token", IntegerArgumentType.integer()).executes(context -> UndoManager.requestBack(
                        context.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(context, "token")))));
    }
}
