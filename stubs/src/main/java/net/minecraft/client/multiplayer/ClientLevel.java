// Stand-in for the game: the client's view of the dimension the player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shared) {
        super(shared);
    }
}
