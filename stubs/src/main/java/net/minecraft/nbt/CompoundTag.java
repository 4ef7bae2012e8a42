// Stand-in for the game: named tags, the form block entities save to.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void putByte(String key, byte value) {
        tags.put(key, new ByteTag(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /** Like the game, a missing key or a value of another type reads as 0, false or "". */
    public int getInt(String key) {
        // Only an IntTag counts here; the game reads any numeric tag, so a byte stored under the
        // key gives its value there but 0 here.
        return tags.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof ByteTag tag ? tag.value() : 0;
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    /**
     * The game's getList also takes an element type and checks it; any list passes here.
     */
    public ListTag getList(String key) {
        return tags.get(key) instanceof ListTag tag ? tag : new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.put(key, value.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
