// Stand-in for the game: fills the built-in registries before anything reads them.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        // Reading one field of each class runs its registrations.
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(BlockEntityType.CHEST);
    }
}
