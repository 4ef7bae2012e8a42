// Stand-in for the game: the few items of the stand-in game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item STICK = register("stick");
    public static final Item DIAMOND = register("diamond");
    public static final Item APPLE = register("apple");

    private Items() {
    }

    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item());
    }
}
