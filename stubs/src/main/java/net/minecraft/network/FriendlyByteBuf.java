// Stand-in for the game: a packet buffer over netty's ByteBuf with the game's field encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

/**
 * Wraps the netty buffer instead of extending it as the game's class does, so only the methods
 * below can be called on it.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    /** Seven bits a byte, low bits first, at most five bytes. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int index = 0; index < 5; index++) {
            byte part = source.readByte();
            value |= (part & 127) << index * 7;
            if ((part & 128) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    /**
     * Checks only the character count. The game also rejects text whose UTF-8 bytes exceed three
     * times maxLength, and it throws netty's encoder and decoder exceptions rather than
     * IllegalArgumentException.
     */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength < 0 || byteLength > maxLength * 3 || byteLength > source.readableBytes()) {
            throw new IllegalArgumentException("The received string byte length is invalid: " + byteLength);
        }
        String text = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than " + maxLength + " characters");
        }
        return text;
    }

    /** x in 26 bits, z in 26 bits and y in 12 bits of one long, as the game packs them. */
    public FriendlyByteBuf writeBlockPos(BlockPos position) {
        source.writeLong(((long) position.getX() & 0x3FFFFFFL) << 38
                | ((long) position.getZ() & 0x3FFFFFFL) << 12
                | (long) position.getY() & 0xFFFL);
        return this;
    }

    public BlockPos readBlockPos() {
        long packed = source.readLong();
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
