// Stand-in for the game: writes and reads a compound tag in the binary tag format.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        if (input.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound tag");
        }
        input.readUTF();
        return (CompoundTag) readPayload(input, Tag.TAG_COMPOUND, 0);
    }

    private static Tag readPayload(DataInput input, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tag is nested too deeply");
        }
        // Only byte, int, string, list and compound are read; any other type id, such as the
        // game's long, double or arrays, fails here though the game reads it.
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(input.readByte());
            case Tag.TAG_INT:
                return new IntTag(input.readInt());
            case Tag.TAG_STRING:
                return new StringTag(input.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int size = input.readInt();
                if (size < 0) {
                    throw new IOException("Negative list size");
                }
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(input, elementType, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != 0; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(input, entryType, depth + 1));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
