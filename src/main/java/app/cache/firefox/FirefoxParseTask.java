/*
 * Reads each configured Firefox cache folder. parseFolder checks the map version and walks its
 * fixed-size records, and readRecord turns each used record into a FirefoxEntry from its metadata.
 * locate, selector and offsetOf decode the 32-bit location words that point into a block file or a
 * separate file. The body is not read here; it is set as a file slice for openStream.
 */
package app.cache.firefox;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.cache.entry.CacheEntry2;
import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.firefox.FirefoxEntry;
import browser.parser.PausableParseTask;

/**
 * Reads Firefox disk cache folders: the _CACHE_MAP_ index, the block files _CACHE_001_ to
 * _CACHE_003_ and the separate files. All numbers are big-endian.
 */
public class FirefoxParseTask extends PausableParseTask {

	/** The only map version read, "1.19". */
	private static final int VERSION = 0x00010013;
	private static final int MAP_HEADER_SIZE = 276;
	/** Block sizes of _CACHE_001_ to _CACHE_003_, by selector. */
	private static final int[] BLOCK_SIZES = { 0, 256, 1024, 4096 };
	private static final int BITMAP_SIZE = 4096;

	public FirefoxParseTask(int id, List<String> paths) {
		super(id);
		setPaths(paths);
	}

	public FirefoxParseTask(int id, String path) {
		this(id, new ArrayList<String>(Collections.singletonList(path)));
	}

	@Override
	public String getName() {
		return "Firefox";
	}

	public void run() {
		reset();
		parsePaths(path -> parseFolder(new File(path)));
	}

	private void parseFolder(File dir) {
		ByteBuffer map;
		int recordCount;
		try {
			map = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "_CACHE_MAP_").toPath()));
			if (map.getInt(0) != VERSION) {
				notifyResult(new VersionErrorEntry(dir + ": map version " + Integer.toHexString(map.getInt(0))));
				return;
			}
			recordCount = map.getInt(16);
		} catch (IOException | RuntimeException e) {
			notifyResult(new DataErrorEntry(dir + ": no readable _CACHE_MAP_: " + e));
			return;
		}
		for (int i = 0; i < recordCount; i++) {
			try {
				// Records are 16 bytes each after the header, so record 2 starts at 308. A record
				// past the map's end throws and is reported, and the loop goes on.
				int record = MAP_HEADER_SIZE + i * 16;
				int hash = map.getInt(record);
				// Hash 0 marks an empty slot.
				if (hash != 0)
					notifyResult(readRecord(dir, hash, map.getInt(record + 8), map.getInt(record + 12)));
			} catch (IOException | RuntimeException e) {
				notifyResult(new DataErrorEntry(dir + ": record " + i + ": " + e));
			}
		}
	}

	/**
	 * A location is initialized where its bit 0x80000000, the sign bit, is set.
	 */
	private FirefoxEntry readRecord(File dir, int hash, int dataLocation, int metaLocation) throws IOException {
		if (metaLocation >= 0)
			throw new IOException("metadata location not initialized");
		File metaFile = locate(dir, hash, metaLocation, 'm');
		// In a block file the metadata spans the bits 24-25 value plus one blocks. Location
		// 0x91000005, for example, gives selector 1 and two 256-byte blocks: 512 bytes at 4096 + 5
		// * 256 = 5376.
		byte[] meta = isSeparate(metaLocation) ? Files.readAllBytes(metaFile.toPath())
				: CacheEntry2.readBytes(metaFile, offsetOf(metaLocation),
						(((metaLocation & 0x03000000) >>> 24) + 1) * BLOCK_SIZES[selector(metaLocation)]);
		ByteBuffer m = ByteBuffer.wrap(meta);
		// Masked so the seconds are read unsigned before being multiplied to milliseconds.
		long lastFetched = m.getInt(12) & 0xFFFFFFFFL;
		int dataSize = m.getInt(24);
		int keySize = m.getInt(28);
		int metaDataSize = m.getInt(32);

		// The key size counts a trailing NUL, hence the minus one; a size of 0 throws, and
		// parseFolder reports it as a data error.
		String key = new String(meta, 36, keySize - 1, StandardCharsets.ISO_8859_1);
		String url = key.startsWith("HTTP:") ? key.substring(5) : key;
		// A data location with the sign bit clear leaves the entry with no file name and no body.
		File dataFile = dataLocation < 0 ? locate(dir, hash, dataLocation, 'd') : null;
		FirefoxEntry entry = new FirefoxEntry(url, hash, new Date(lastFetched * 1000),
				dataFile == null ? null : dataFile.getName());

		String[] pairs = new String(meta, 36 + keySize, metaDataSize, StandardCharsets.ISO_8859_1).split("\0");
		// The metadata is NUL-separated name and value pairs. Only response-head is used, and an
		// odd last element is ignored.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i].equals("response-head"))
				entry.parseHeaders(pairs[i + 1]);
		}
		if (dataFile != null)
			entry.setBody(dataFile, isSeparate(dataLocation) ? 0 : offsetOf(dataLocation), dataSize);
		return entry;
	}

	private static boolean isSeparate(int location) {
		return selector(location) == 0;
	}

	private static int selector(int location) {
		return (location & 0x30000000) >>> 28;
	}

	private static long offsetOf(int location) {
		return BITMAP_SIZE + (long) (location & 0x00FFFFFF) * BLOCK_SIZES[selector(location)];
	}

	/**
	 * @return the block file of a location, or its separate file, e.g. hash 0x0A1B2C3D with
	 *         generation 1 and type 'd' gives Cache/0/A1/B2C3Dd01
	 */
	private static File locate(File dir, int hash, int location, char type) {
		if (!isSeparate(location))
			return new File(dir, "_CACHE_00" + selector(location) + "_");
		String h = String.format("%08X", hash);
		return new File(dir, h.charAt(0) + File.separator + h.substring(1, 3) + File.separator
				+ h.substring(3) + type + String.format("%02X", location & 0xFF));
	}
}
