/*
 * Writes an Internet Explorer index.dat by hand, little-endian, with its cached files beside it,
 * and runs InternetExplorerParser over a current index, an older-version index and an empty file,
 * checking records, bodies and errors. record lays out one URL entry and writeIndex the header,
 * hash table and four entries; ParserManagerTest reuses writeIndex.
 */
package app.cache.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.ie.InternetExplorerEntry;
import app.cache.firefox.FirefoxParseTaskTest;
import browser.parser.Results;

public class InternetExplorerParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final long ACCESSED = 1577836800000L;

	/**
	 * URL, file name and header offsets are relative to r; the URL must stay under 64 bytes, the
	 * file name under 16, and the header under 80 so nothing overlaps or runs into the next record
	 * 0x100 further on.
	 */
	static void record(ByteBuffer b, int r, String url, String file, String contentType) {
		// The ~U: line after the blank line that ends the headers is where the test expects the
		// user name to come from.
		byte[] head = ("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\n\r\n~U:alice\r\n").getBytes();
		// ACCESSED * 10000 + 116444736000000000 turns milliseconds since 1970 into 100-nanosecond
		// ticks since 1601, the Windows FILETIME form, so getAccessDate can equal new
		// Date(ACCESSED).
		b.put(r, "URL ".getBytes()).putInt(r + 4, 2).putLong(r + 16, ACCESSED * 10000 + 116444736000000000L);
		b.putInt(r + 52, 0x60).putInt(r + 60, 0xA0).putInt(r + 68, 0xB0).putInt(r + 72, head.length);
		b.put(r + 0x60, url.getBytes()).put(r + 0xA0, file.getBytes()).put(r + 0xB0, head);
	}

	/**
	 * Writes dir/index.dat of the given version with a text, an image and a record whose cached
	 * file is gone, all in the cache directory CACHEDIR, and a record pointing outside the file.
	 */
	public static File writeIndex(File dir, String version) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(0x600).order(ByteOrder.LITTLE_ENDIAN);
		// The signature carries the version under test; the int at 28 equals the whole buffer's
		// length, and the one at 32 points to the HASH table written at 0x100.
		b.put(0, ("Client UrlCache MMF Ver " + version).getBytes()).putInt(28, 0x600).putInt(32, 0x100);
		b.putInt(72, 1).putInt(76, 2).put(80, "CACHEDIR".getBytes());
		b.put(0x100, "HASH".getBytes()).putInt(0x104, 1);
		// Every 8-byte slot gets filler first; slots past the four real entries keep it and, by
		// the counts asserted below, add no result.
		for (int e = 0x110; e < 0x180; e += 4)
			b.putInt(e, 0x0BADF00D);
		int[] records = { 0x200, 0x300, 0x400, 0x500 };
		for (int i = 0; i < records.length; i++)
			b.putInt(0x110 + i * 8, 0x11 * (i + 1)).putInt(0x114 + i * 8, records[i]);
		record(b, 0x200, "http://example.com/page.htm", "page[1].htm", "text/html");
		record(b, 0x300, "http://example.com/pic.png", "pic[1].png", "image/png");
		record(b, 0x400, "http://example.com/gone.htm", "gone[1].htm", "text/html");
		record(b, 0x500, "http://example.com/broken", "broken", "text/html");
		// Moves the broken record's URL offset far past the 0x600-byte file, which gives its data
		// error.
		b.putInt(0x500 + 52, 0x7FFFFF00);
		File cacheDir = new File(dir, "CACHEDIR");
		// Only page and pic get files, so gone keeps its record but has no body.
		cacheDir.mkdirs();
		Files.write(new File(cacheDir, "page[1].htm").toPath(), "hello explorer".getBytes());
		Files.write(new File(cacheDir, "pic[1].png").toPath(), FirefoxParseTaskTest.png());
		File index = new File(dir, "index.dat");
		Files.write(index.toPath(), b.array());
		return index;
	}

	@Test
	public void readsRecordsBodiesAndErrors() throws Exception {
		File index = writeIndex(tmp.newFolder("Content.IE5"), "5.2");
		// Same layout with the older version in its signature, expected to give only the version
		// error.
		File old = writeIndex(tmp.newFolder("Old"), "4.7");
		File junk = tmp.newFile("junk.dat");

		Results results = Results.of(new InternetExplorerParser(1, Arrays.asList(index.getPath(), old.getPath(), junk.getPath())));

		List<InternetExplorerEntry> records = results.only(InternetExplorerEntry.class);
		assertEquals(3, records.size());
		InternetExplorerEntry page = records.get(0);
		assertEquals("http://example.com/page.htm", page.getUrl());
		assertEquals("200", page.getStatus());
		assertEquals("text/html", page.getMimeType());
		assertEquals("alice", page.getUserName());
		assertEquals(new Date(ACCESSED), page.getAccessDate());
		assertEquals(0x11, page.getHash());
		assertEquals("page[1].htm", page.getFileName());
		assertEquals("hello explorer", new String(page.openStream().readAllBytes()));
		assertNotNull(ImageIO.read(records.get(1).openStream()));
		// The record whose cached file is missing still counts as a record, with length 0 and no
		// stream.
		assertEquals(0, records.get(2).getDataLength());
		assertNull(records.get(2).openStream());
		// the record pointing outside the file, and the file without a signature
		assertEquals(2, results.only(DataErrorEntry.class).size());
		assertEquals(1, results.only(VersionErrorEntry.class).size());
	}
}
