// Stand-in for the game: a count of one item with its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    /** The custom name when there is one, else the item's id. */
    @Override
    public String toString() {
        // Uses the custom name when one is set. The game's toString always shows the count and the
        // item id.
        Component name = get(DataComponents.CUSTOM_NAME);
        return count + " " + (name == null ? item.toString() : name.getString());
    }
}
