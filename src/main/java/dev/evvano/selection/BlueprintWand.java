/*
 * Builds and recognises the wand item, which is a stick marked by a boolean flag in its custom
 * data and given an aqua display name. Recognition checks only the item type and the flag, so
 * renaming a wand keeps it working and a renamed plain stick never counts.
 */
package dev.evvano.selection;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public final class BlueprintWand {
    private static final String WAND_TAG = "EvvaNoWand";

    private BlueprintWand() {}

    public static ItemStack create() {
        ItemStack wand = new ItemStack(Items.STICK);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(WAND_TAG, true);
        wand.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        wand.set(DataComponents.CUSTOM_NAME, Component.literal("Blueprint Wand").withStyle(ChatFormatting.AQUA));
        return wand;
    }

    public static boolean is(ItemStack stack) {
        // A stack without custom data falls back to the empty value, so the flag lookup reads
        // false instead of failing.
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return stack.is(Items.STICK) && custom.copyTag().getBoolean(WAND_TAG);
    }
}
