/*
 * Builds a small Firefox disk cache by hand in a temporary folder and runs FirefoxParseTask over
 * it on the test thread, checking the records, bodies and errors it reports. writeCache lays out a
 * map file whose records point into block files and into separate per-hash files, using meta and
 * put; ParserManagerTest reuses writeCache, and the Internet Explorer test reuses png.
 */
package app.cache.firefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.firefox.FirefoxEntry;
import browser.parser.Results;

public class FirefoxParseTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A blank 2 by 2 RGB image encoded as PNG, so ImageIO.read on a parsed body shows the bytes
	 * came back whole.
	 */
	public static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Creates parent folders and the file if absent and writes at the offset without truncating,
	 * so several calls can fill different regions of one file.
	 */
	static void put(File file, long offset, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(offset);
			raf.write(bytes);
		}
	}

	/** A metadata entry, filled up to two blocks of 256 bytes. */
	static byte[] meta(String url, int dataSize, String contentType) {
		byte[] key = ("HTTP:" + url + "\0").getBytes(StandardCharsets.ISO_8859_1);
		byte[] pairs = ("request-method\0GET\0response-head\0HTTP/1.1 200 OK\r\nContent-Type: " + contentType
				+ "\r\nServer: test\r\n\0").getBytes(StandardCharsets.ISO_8859_1);
		// Nine big-endian header ints, then key and pairs; the fourth int is the access time in
		// seconds, 1700000000, asserted as 1700000000000 ms, and the seventh is the body length.
		// Key and pairs must fit in the 476 bytes left, or put throws BufferOverflowException.
		return ByteBuffer.allocate(512).putInt(0x00010008).putInt(0).putInt(1)
				.putInt(1700000000).putInt(0).putInt(0).putInt(dataSize).putInt(key.length).putInt(pairs.length)
				.put(key).put(pairs).array();
	}

	/**
	 * Writes a version 1.19 cache: a text record in _CACHE_001_, one in separate files, an image
	 * in _CACHE_003_, and a record whose metadata file is missing.
	 */
	public static void writeCache(File dir) throws IOException {
		byte[] text = "hello firefox".getBytes(), separate = "separate body".getBytes(), png = png();
		// A 276-byte header, whose first int 0x00010013 is the version 1.19 and whose int at 16 is
		// 4, then four 16-byte records, each with a hash first and two location words at offsets 8
		// and 12.
		ByteBuffer map = ByteBuffer.allocate(276 + 4 * 16).putInt(0, 0x00010013).putInt(16, 4);
		map.putInt(276, 0x0A1B2C3D).putInt(284, 0x90000002).putInt(288, 0x91000000);
		// Separate files are named from this hash's hex digits, 0A1B2C3E giving 0/A1/B2C3E plus
		// m01 for metadata and d01 for the body.
		map.putInt(292, 0x0A1B2C3E).putInt(300, 0x80000001).putInt(304, 0x80000001);
		map.putInt(308, 0x0A1B2C3F).putInt(316, 0xB0000000).putInt(320, 0x91000003);
		// Gets the same location words as the separate-file record, but no file named for this
		// hash is written.
		map.putInt(324, 0x0BAD0001).putInt(332, 0x80000001).putInt(336, 0x80000001);
		put(new File(dir, "_CACHE_MAP_"), 0, map.array());
		// Block files are written from byte 4096 on; the 512-byte metadata fills blocks 0 and 1,
		// so the body goes in block 2 and block 3 is free for the image's metadata.
		put(new File(dir, "_CACHE_001_"), 4096, meta("http://example.com/a.txt", text.length, "text/plain"));
		put(new File(dir, "_CACHE_001_"), 4096 + 2 * 256, text);
		put(new File(dir, "0/A1/B2C3Em01"), 0, meta("http://example.com/b.txt", separate.length, "text/plain"));
		put(new File(dir, "0/A1/B2C3Ed01"), 0, separate);
		put(new File(dir, "_CACHE_001_"), 4096 + 3 * 256, meta("http://example.com/c.png", png.length, "image/png"));
		put(new File(dir, "_CACHE_003_"), 4096, png);
	}

	@Test
	public void readsRecordsBodiesAndErrors() throws Exception {
		File cache = tmp.newFolder("Cache"), old = tmp.newFolder("Old");
		writeCache(cache);
		// Only the version int differs from writeCache's map, so this folder is the one expected
		// to give the version error.
		put(new File(old, "_CACHE_MAP_"), 0, ByteBuffer.allocate(276).putInt(0x00010008).array());

		// The temporary root holds Cache and Old as subfolders but no _CACHE_MAP_ of its own;
		// records come back in map order.
		Results results = Results.of(new FirefoxParseTask(1, Arrays.asList(cache.getPath(), old.getPath(), tmp.getRoot().getPath())));

		List<FirefoxEntry> records = results.only(FirefoxEntry.class);
		assertEquals(3, records.size());
		FirefoxEntry text = records.get(0);
		assertEquals("http://example.com/a.txt", text.getUrl());
		assertEquals("200", text.getStatus());
		assertEquals("text/plain", text.getMimeType());
		assertEquals("test", text.getServer());
		assertEquals(new Date(1700000000000L), text.getAccessDate());
		assertEquals(0x0A1B2C3D, text.getHash());
		assertEquals("_CACHE_001_", text.getFileName());
		assertEquals("hello firefox", new String(text.openStream().readAllBytes()));
		assertEquals("B2C3Ed01", records.get(1).getFileName());
		assertEquals("separate body", new String(records.get(1).openStream().readAllBytes()));
		assertNotNull(ImageIO.read(records.get(2).openStream()));
		// the record without metadata, and the folder without _CACHE_MAP_
		assertEquals(2, results.only(DataErrorEntry.class).size());
		assertEquals(1, results.only(VersionErrorEntry.class).size());
		// of runs the task on this thread, so the latch is already down when it returns.
		assertEquals(0, results.finished.getCount());
	}
}
