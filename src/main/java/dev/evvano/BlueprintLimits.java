/*
 * Shared size, count and rate caps for the blueprint feature, kept as constants in a class that
 * cannot be instantiated.
 */
package dev.evvano;

public final class BlueprintLimits {
	public static final int MAX_DIMENSION = 256;
	public static final long MAX_VOLUME = 262_144L;
	public static final int MAX_BLOCKS = 100_000;
	public static final int MAX_PALETTE_ENTRIES = 8_192;
	public static final int MAX_BLOCK_ENTITY_BYTES = 131_072;
	public static final int MAX_TOTAL_BLOCK_ENTITY_BYTES = 4_194_304;
	public static final int MAX_DECOMPRESSED_BYTES = 8_388_608;
	public static final int MAX_COMPRESSED_BYTES = 524_288;
	public static final int MAX_CODE_CHARACTERS = 700_000;
	/**
	 * Code is sent in slices of at most this many characters, so a MAX_CODE_CHARACTERS code of
	 * 700,000 characters needs 35 slices, within MAX_TRANSFER_CHUNKS of 40.
	 */
	public static final int TRANSFER_CHUNK_CHARACTERS = 20_000;
	public static final int MAX_TRANSFER_CHUNKS = 40;
	public static final int BLOCKS_PER_TICK = 2_000;
	public static final int MAX_GHOST_BLOCKS = 25_000;
	public static final int MAX_TEXTURED_GHOST_BLOCKS = 8_000;
	public static final double TEXTURED_GHOST_DISTANCE = 64.0D;
	public static final int MIN_WAND_AIR_DISTANCE = 2;
	public static final int MAX_WAND_AIR_DISTANCE = 64;

	private BlueprintLimits() {}
}
