// Stand-in for the game: a chest's 27 item slots, saved as an Items list of slot, id and count.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Clearable {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos position, BlockState state) {
        super(BlockEntityType.CHEST, position, state);
        clearContent();
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /**
     * Unlike the game, the stack is stored as given: no count cap, no setChanged call.
     */
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    @Override
    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /**
     * Unlike the game, stacks keep only id and count, not components; no custom name, lock or loot
     * table is saved.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) slot);
                entry.putString("id", BuiltInRegistries.ITEM.getKey(items[slot].getItem()).toString());
                entry.putInt("count", items[slot].getCount());
                list.add(entry);
            }
        }
        tag.put("Items", list);
    }

    /** Entries with a slot outside the chest or an unknown item are left out. */
    @Override
    protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
        clearContent();
        ListTag list = tag.getList("Items");
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.getCompound(index);
            int slot = entry.getByte("Slot") & 255;
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            if (slot < items.length && item != null) {
                items[slot] = new ItemStack(item, entry.getInt("count"));
            }
        }
    }
}
