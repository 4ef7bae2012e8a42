package dev.evvano.serialization;

import dev.evvano.BlueprintLimits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/**
 * Turns a creation into share-code text and back. A code is {@code ESHARE1} followed by the
 * creation's binary form, deflated and written in URL-safe Base64 without padding, so it survives
 * copy, paste and chat.
 *
 * <p>Binary form, in DataOutputStream order: format version (int), game version (UTF), width,
 * height, depth (ints); palette count, then per entry the block id (UTF), a property count and
 * that many name/value pairs (UTF, sorted by name); block count, then per block x, y, z, palette
 * index and the block-entity tag length (ints, -1 for none) followed by that many bytes written by
 * {@link #writeNbt}.
 *
 * <p>Codes come from other players, so decode checks every limit before trusting a number and
 * reports every failure as a BlueprintException.
 */
public final class CreationCodec {
    /**
     * decode refuses any text without this exact prefix before decoding anything.
     */
    private static final String PREFIX = "ESHARE1";
    // The layout this class writes, whatever the creation record says.
    static final int FORMAT_VERSION = 1;
    private static final String TOO_LARGE = "This creation is too large to share as a code.";
    private static final String CORRUPTED = "This share code is corrupted. Copy it again.";

    private CreationCodec() {}

    /** The caps are checked on the finished code, the form that is pasted and sent in chunks. */
    public static String encode(SharedCreation creation) throws BlueprintException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Maximum compression, because both caps below apply to the compressed size.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try (DataOutputStream output = new DataOutputStream(new DeflaterOutputStream(compressed, deflater))) {
            output.writeInt(FORMAT_VERSION);
            output.writeUTF(creation.gameVersion());
            output.writeInt(creation.width());
            output.writeInt(creation.height());
            output.writeInt(creation.depth());
            output.writeInt(creation.palette().size());
            for (PaletteEntry entry : creation.palette()) {
                output.writeUTF(entry.blockId().toString());
                // The record keeps an unordered map; sorting makes the same creation give the same code.
                Map<String, String> properties = new TreeMap<>(entry.properties());
                output.writeInt(properties.size());
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    output.writeUTF(property.getKey());
                    output.writeUTF(property.getValue());
                }
            }
            output.writeInt(creation.blocks().size());
            for (SharedBlock block : creation.blocks()) {
                output.writeInt(block.x());
                output.writeInt(block.y());
                output.writeInt(block.z());
                output.writeInt(block.paletteIndex());
                CompoundTag tag = block.blockEntityData();
                if (tag == null) {
                    // decode accepts only -1 or a positive length, so a length of 0 is never
                    // written.
                    output.writeInt(-1);
                } else {
                    byte[] bytes = writeNbt(tag);
                    output.writeInt(bytes.length);
                    output.write(bytes);
                }
            }
        } catch (IOException exception) {
            // Nothing here does real I/O; writeUTF fails on a text longer than 65535 bytes.
            throw new BlueprintException("This creation could not be turned into a code.", exception);
        } finally {
            // A Deflater handed to DeflaterOutputStream is not ended by close.
            deflater.end();
        }
        // Checked before Base64, which turns every 3 bytes into 4 characters.
        if (compressed.size() > BlueprintLimits.MAX_COMPRESSED_BYTES) {
            throw new BlueprintException(TOO_LARGE);
        }
        String code = PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(compressed.toByteArray());
        // The code length is 7 plus ceil(4n/3) for n compressed bytes: 300 bytes give 400 + 7 =
        // 407 characters.
        if (code.length() > BlueprintLimits.MAX_CODE_CHARACTERS) {
            throw new BlueprintException(TOO_LARGE);
        }
        return code;
    }

    /** Accepts only a whole, valid code; whitespace must already be removed by the caller. */
    public static SharedCreation decode(String code) throws BlueprintException {
        if (code == null || code.isEmpty()) {
            throw new BlueprintException("Paste a share code first.");
        }
        // Checked before the character scan and decoding, so an oversized paste is refused at the
        // cost of one comparison.
        if (code.length() > BlueprintLimits.MAX_CODE_CHARACTERS) {
            throw new BlueprintException("This share code is longer than any valid code.");
        }
        if (!code.startsWith(PREFIX)) {
            throw new BlueprintException("This is not an ESHARE1 share code.");
        }
        // Checked here, not left to the decoder, so a mangled paste gets its own message. '=' is
        // refused too: codes are written without padding.
        for (int index = PREFIX.length(); index < code.length(); index++) {
            char character = code.charAt(index);
            // Only the URL-safe Base64 alphabet: letters, digits, '-' and '_'.
            if (!(character >= 'A' && character <= 'Z' || character >= 'a' && character <= 'z'
                    || character >= '0' && character <= '9' || character == '-' || character == '_')) {
                throw new BlueprintException("This share code contains characters that do not belong in a code.");
            }
        }

        byte[] compressed;
        try {
            // A bare prefix decodes to no bytes. inflate then makes no progress and reports the
            // code as corrupted.
            compressed = Base64.getUrlDecoder().decode(code.substring(PREFIX.length()));
        } catch (IllegalArgumentException exception) {
            // A length that no Base64 text can have, such as one character past a full group.
            throw new BlueprintException(CORRUPTED, exception);
        }
        // The same cap encode applies, checked before any inflating.
        if (compressed.length > BlueprintLimits.MAX_COMPRESSED_BYTES) {
            throw new BlueprintException("This share code holds more data than is allowed.");
        }

        try {
            return read(new DataInputStream(new ByteArrayInputStream(inflate(compressed))));
        } catch (EOFException exception) {
            throw new BlueprintException("This share code is incomplete. Copy the whole code.", exception);
        } catch (IOException | DataFormatException | RuntimeException exception) {
            throw new BlueprintException(CORRUPTED, exception);
        }
    }

    /** The form block-entity data is stored in; decode reads exactly these bytes back with NbtIo.read. */
    public static byte[] writeNbt(CompoundTag tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(bytes)) {
            NbtIo.write(tag, output);
        }
        return bytes.toByteArray();
    }

    /**
     * Inflates in small steps and gives up as soon as the output passes the cap, so a small code
     * that unpacks to gigabytes never gets that memory.
     */
    private static byte[] inflate(byte[] compressed) throws BlueprintException, DataFormatException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressed);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // All input is already given, so no progress before the end means the stream was cut
                // short or asks for a dictionary. Failing here also keeps the loop from spinning.
                if (count == 0 && !inflater.finished()) {
                    throw new DataFormatException("Deflate stream ends early");
                }
                // Checked before the write, so the output never holds more than the cap.
                if (output.size() + count > BlueprintLimits.MAX_DECOMPRESSED_BYTES) {
                    throw new BlueprintException("This share code unpacks to more data than is allowed.");
                }
                output.write(buffer, 0, count);
            }
            // Bytes left after the end of the deflate stream are refused rather than ignored.
            if (inflater.getRemaining() > 0) {
                throw new DataFormatException("Data after the deflate stream");
            }
            return output.toByteArray();
        } finally {
            inflater.end();
        }
    }

    /** Reads the binary form, checking each count and cap before it is used to size anything. */
    private static SharedCreation read(DataInputStream input) throws IOException, BlueprintException {
        int formatVersion = input.readInt();
        // The version is checked before anything else, since the rest of the layout belongs to
        // this version only.
        if (formatVersion != FORMAT_VERSION) {
            throw new BlueprintException("This share code uses format version " + formatVersion
                    + ", which this version of the mod cannot read.");
        }
        String gameVersion = input.readUTF();
        int width = input.readInt();
        int height = input.readInt();
        int depth = input.readInt();
        // The volume is multiplied as a long: 2000 x 2000 x 2000 = 8,000,000,000 would overflow an
        // int.
        if (width < 1 || width > BlueprintLimits.MAX_DIMENSION
                || height < 1 || height > BlueprintLimits.MAX_DIMENSION
                || depth < 1 || depth > BlueprintLimits.MAX_DIMENSION
                || (long) width * height * depth > BlueprintLimits.MAX_VOLUME) {
            throw new BlueprintException("This blueprint's size is outside the limits. Maximum side: "
                    + BlueprintLimits.MAX_DIMENSION + ", maximum volume: " + BlueprintLimits.MAX_VOLUME + ".");
        }

        int paletteCount = input.readInt();
        // At least one entry is required, even for a creation with no blocks.
        if (paletteCount < 1) {
            throw new BlueprintException(CORRUPTED);
        }
        if (paletteCount > BlueprintLimits.MAX_PALETTE_ENTRIES) {
            throw new BlueprintException("This blueprint has too many unique block states.");
        }
        // Presizing is safe only because the count is capped just above.
        List<PaletteEntry> palette = new ArrayList<>(paletteCount);
        for (int entry = 0; entry < paletteCount; entry++) {
            // tryParse gives null for text that is not a valid id; that is refused as corruption.
            ResourceLocation blockId = ResourceLocation.tryParse(input.readUTF());
            int propertyCount = input.readInt();
            if (blockId == null || propertyCount < 0) {
                throw new BlueprintException(CORRUPTED);
            }
            // Not presized: the count has no cap of its own, and each pair must really be there.
            Map<String, String> properties = new LinkedHashMap<>();
            for (int property = 0; property < propertyCount; property++) {
                properties.put(input.readUTF(), input.readUTF());
            }
            palette.add(new PaletteEntry(blockId, properties));
        }

        int blockCount = input.readInt();
        if (blockCount < 0) {
            throw new BlueprintException(CORRUPTED);
        }
        if (blockCount > BlueprintLimits.MAX_BLOCKS) {
            throw new BlueprintException("This blueprint contains more than " + BlueprintLimits.MAX_BLOCKS + " blocks.");
        }
        // Presized only after the block cap has been checked.
        List<SharedBlock> blocks = new ArrayList<>(blockCount);
        int totalNbtBytes = 0;
        for (int block = 0; block < blockCount; block++) {
            int x = input.readInt();
            int y = input.readInt();
            int z = input.readInt();
            int paletteIndex = input.readInt();
            int nbtLength = input.readInt();
            // Every block must lie inside the declared size and point into the palette. A length
            // of 0 is refused because encode never writes one.
            if (x < 0 || x >= width || y < 0 || y >= height || z < 0 || z >= depth
                    || paletteIndex < 0 || paletteIndex >= paletteCount || nbtLength < -1 || nbtLength == 0) {
                throw new BlueprintException(CORRUPTED);
            }
            CompoundTag blockEntityData = null;
            if (nbtLength > 0) {
                if (nbtLength > BlueprintLimits.MAX_BLOCK_ENTITY_BYTES) {
                    throw new BlueprintException("A block entity in this blueprint contains too much data.");
                }
                // Each length is capped above, so the sum cannot overflow before this check fails.
                totalNbtBytes += nbtLength;
                if (totalNbtBytes > BlueprintLimits.MAX_TOTAL_BLOCK_ENTITY_BYTES) {
                    throw new BlueprintException("This blueprint's block entities contain too much data.");
                }
                // Allocated only after both the per-entity cap and the total cap have passed.
                byte[] slice = new byte[nbtLength];
                input.readFully(slice);
                DataInputStream tagInput = new DataInputStream(new ByteArrayInputStream(slice));
                blockEntityData = NbtIo.read(tagInput);
                // The tag must fill its stated length exactly, or the length and the tag disagree.
                if (tagInput.available() > 0) {
                    throw new BlueprintException(CORRUPTED);
                }
            }
            blocks.add(new SharedBlock(x, y, z, paletteIndex, blockEntityData));
        }
        // The stream reads from a byte array, so available() is the exact number of bytes left;
        // any leftover data is refused.
        if (input.available() > 0) {
            throw new BlueprintException(CORRUPTED);
        }
        // formatVersion can only equal FORMAT_VERSION here.
        return new SharedCreation(formatVersion, gameVersion, width, height, depth, palette, blocks);
    }
}
