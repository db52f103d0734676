/*
 * Reads each configured index.dat wholly into memory and checks its signature and version. It then
 * collects the cache directory names and follows the chain of hash tables, turning each entry that
 * points at a URL record into an InternetExplorerEntry. Offsets read from the file are checked
 * against its length before use, so damage gives data errors.
 */
package app.cache.ie;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.cache.entry.CacheEntry;
import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.ie.InternetExplorerEntry;
import browser.parser.BinaryReader;
import browser.parser.PausableParseTask;

/**
 * Reads Internet Explorer index.dat files ("Client UrlCache MMF Ver 5.2"): the header with its
 * cache directories, the chain of hash tables and the URL records they point to. All numbers are
 * little-endian.
 */
public class InternetExplorerParser extends PausableParseTask {

	private static final String SIGNATURE = "Client UrlCache MMF Ver ";
	private static final String VERSION = "5.2";

	public InternetExplorerParser(int id, List<String> paths) {
		super(id);
		setPaths(paths);
	}

	public InternetExplorerParser(int id, String path) {
		this(id, new ArrayList<String>(Collections.singletonList(path)));
	}

	@Override
	public String getName() {
		return "Internet Explorer";
	}

	public void run() {
		reset();
		parsePaths(path -> parseIndex(new File(path)));
	}

	private void parseIndex(File index) {
		byte[] d;
		try {
			d = Files.readAllBytes(index.toPath());
		} catch (IOException e) {
			notifyResult(new DataErrorEntry(index + ": " + e));
			return;
		}
		ByteBuffer buf = ByteBuffer.wrap(d);
		if (d.length < 80 || !new String(d, 0, SIGNATURE.length(), StandardCharsets.US_ASCII).equals(SIGNATURE)) {
			notifyResult(new DataErrorEntry(index + ": no index.dat signature"));
			return;
		}
		String version = BinaryReader.readString(buf, SIGNATURE.length());
		if (!version.equals(VERSION)) {
			notifyResult(new VersionErrorEntry(index + ": version " + version));
			return;
		}

		// Directory entries are 12 bytes from offset 76, with the name in bytes 4 to 11. The count
		// at 72 is capped by what fits, so a 124-byte file allows at most 4, and a negative count
		// gives none.
		String[] dirs = new String[Math.max(0, Math.min(intAt(d, 72), (d.length - 76) / 12))];
		for (int i = 0; i < dirs.length; i++)
			dirs[i] = new String(d, 76 + i * 12 + 4, 8, StandardCharsets.US_ASCII);

		Set<Integer> seen = new HashSet<Integer>();
		// The first table's offset is at 32 and each table links the next at +8. The seen set
		// stops a cycle, and a zero or negative offset ends the chain.
		for (int table = intAt(d, 32); table > 0 && seen.add(table); table = intAt(d, table + 8)) {
			// A bad table ends the whole file, because the chain cannot be followed past it.
			if (table + 16 > d.length || !text(d, table, 4).equals("HASH")) {
				notifyResult(new DataErrorEntry(index + ": no hash table at " + table));
				return;
			}
			// The size field counts 128-byte units, read unsigned and capped at the file's end; a
			// table at 20480 with size 32 ends at 24576.
			int end = (int) Math.min(d.length, table + (intAt(d, table + 4) & 0xFFFFFFFFL) * 128);
			for (int e = table + 16; e + 8 <= end; e += 8) {
				int record = intAt(d, e + 4);
				// Entries are 8 bytes, a hash then a record offset. Only offsets with room for a
				// 76-byte record that starts with "URL " are read.
				if (record > 0 && record + 76 <= d.length && text(d, record, 4).equals("URL "))
					notifyResult(readRecord(index, d, buf, dirs, intAt(d, e), record));
			}
		}
	}

	/**
	 * @return the URL record at offset r, or a data error where its offsets run outside the file
	 */
	private CacheEntry readRecord(File index, byte[] d, ByteBuffer buf, String[] dirs, int hash, int r) {
		long room = d.length - r;
		int urlOffset = intAt(d, r + 52);
		int fileOffset = intAt(d, r + 60);
		int headersOffset = intAt(d, r + 68);
		int headersSize = intAt(d, r + 72);
		if (outside(urlOffset, 1, room) || outside(fileOffset, 0, room) || outside(headersOffset, headersSize, room))
			return new DataErrorEntry(index + ": record at " + r + " points outside the file");

		String fileName = fileOffset == 0 ? null : BinaryReader.readString(buf, r + fileOffset);
		long accessed = BinaryReader.fromFileTime(BinaryReader.readLong(Arrays.copyOfRange(d, r + 16, r + 24)));
		InternetExplorerEntry entry = new InternetExplorerEntry(BinaryReader.readString(buf, r + urlOffset), hash,
				new Date(accessed), fileName);
		if (headersOffset != 0)
			entry.parseHeaders(text(d, r + headersOffset, headersSize));
		// The byte at +56 picks the cache directory; an index beyond the collected names leaves
		// the entry without a body.
		int dir = d[r + 56] & 0xFF;
		if (fileName != null && dir < dirs.length) {
			File body = new File(new File(index.getParentFile(), dirs[dir]), fileName);
			if (body.isFile())
				entry.setBody(body, 0, (int) body.length());
		}
		return entry;
	}

	private static boolean outside(int offset, int length, long room) {
		// Offsets and lengths are taken as unsigned in a long, so a negative field or an
		// overflowing sum counts as outside.
		return (offset & 0xFFFFFFFFL) + (length & 0xFFFFFFFFL) > room;
	}

	private static int intAt(byte[] d, int offset) {
		// copyOfRange pads with zeros past the array's end and throws where offset lies beyond it.
		return BinaryReader.readInt(Arrays.copyOfRange(d, offset, offset + 4));
	}

	private static String text(byte[] d, int offset, int length) {
		return new String(d, offset, length, StandardCharsets.US_ASCII);
	}
}
