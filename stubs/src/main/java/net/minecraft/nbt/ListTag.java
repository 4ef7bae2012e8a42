// Stand-in for the game: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    /**
     * Accepts a tag of any type; the game's list rejects one whose type differs from the elements
     * already in it.
     */
    public boolean add(Tag tag) {
        return values.add(tag);
    }

    public int size() {
        return values.size();
    }

    public CompoundTag getCompound(int index) {
        return values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(value -> copy.add(value.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(values.isEmpty() ? 0 : values.get(0).getId());
        output.writeInt(values.size());
        for (Tag value : values) {
            value.write(output);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && list.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
