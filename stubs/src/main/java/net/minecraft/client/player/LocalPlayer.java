// Stand-in for the game: the client's side of the player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(ServerPlayer shared, ClientLevel level) {
        super(shared, level);
    }

    /**
     * Both kinds go to one flagged list, not to the chat and the overlay.
     */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().gui.addMessage(message, actionBar);
    }
}
