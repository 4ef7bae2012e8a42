// Stand-in for the game: the integrated server's side of the player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(gameProfile, level);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Goes straight to the single-player client's chat, standing in for the chat packet. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.addMessage(message, actionBar);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }
}
