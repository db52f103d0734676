/*
 * Writes one Firefox entry through a CacheWriter and compares the whole session file line by line.
 */
package com.surfrecon.storage;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import app.cache.entry.firefox.FirefoxEntry;

public class CacheWriterTest {

	@Test
	public void writesTheSessionFile() throws Exception {
		FirefoxEntry entry = new FirefoxEntry("http://example.com/", 1, new Date(0), null);
		// The 404 status, text/html type and 3-byte body become the tab-separated fields after the
		// URL, followed by the date's toString.
		entry.parseHeaders("HTTP/1.1 404 Not Found\r\nContent-Type: text/html\r\n");
		entry.setBody(new byte[3]);

		CacheWriter writer = CacheWriterFactory.create(4242);
		writer.startBrowser("Firefox");
		writer.write(entry);
		writer.finish();
		writer.close();

		File file = new File("session-4242.txt");
		List<String> lines = Files.readAllLines(file.toPath());
		// Deleted before the assertion, so a failing comparison still leaves no file in the
		// working directory.
		file.delete();
		assertEquals(List.of("Firefox", "http://example.com/\ttext/html\t404\t3\t" + new Date(0), "Records: 1"), lines);
	}
}
