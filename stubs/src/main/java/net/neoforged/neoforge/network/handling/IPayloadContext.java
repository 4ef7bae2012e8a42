// Stand-in for the game: where a received payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /** The receiving side's player. */
    Player player();
}
