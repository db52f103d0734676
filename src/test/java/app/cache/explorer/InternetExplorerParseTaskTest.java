/*
 * Builds real Safari fixtures in a temporary folder: a SQLite Cache.db, a Safari 2 folder of
 * property lists, and a database without the response table. It runs InternetExplorerParseTask
 * over all three paths and checks the records and the number of each kind of error. writeSafari is
 * public and static, so other tests can reuse the fixtures.
 */
package app.cache.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.safari.Safari2Entry;
import app.cache.entry.safari.Safari3Entry;
import app.cache.firefox.FirefoxParseTaskTest;
import browser.parser.Results;

public class InternetExplorerParseTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] response(String url, String contentType) throws Exception {
		NSDictionary request = new NSDictionary(), headers = new NSDictionary(), root = new NSDictionary();
		request.put("_CFURLString", url);
		headers.put("Content-Type", contentType);
		headers.put("ETag", "\"e1\"");
		// The array has the layout the parser scans: the URL dictionary is skipped, 3 is below 100
		// so 200 becomes the status, and the last dictionary supplies the headers.
		root.put("Array", new NSArray(request, new NSNumber(3), new NSNumber(200), headers));
		return BinaryPropertyListWriter.writeToArray(root);
	}

	/**
	 * Writes caches/com.apple.Safari/Cache.db with a text row, an image row and a row whose
	 * response is no property list, and caches/Safari with a text, an image and a broken .cache file.
	 */
	public static void writeSafari(File caches) throws Exception {
		// The Safari 2 files go into a subfolder, which only a recursive walk finds.
		File db = new File(caches, "com.apple.Safari/Cache.db"), safari2 = new File(caches, "Safari/00");
		db.getParentFile().mkdirs();
		safari2.mkdirs();
		byte[] png = FirefoxParseTaskTest.png();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement st = c.createStatement()) {
			st.executeUpdate("CREATE TABLE cfurl_cache_response(entry_ID INTEGER PRIMARY KEY, version INTEGER, hash_value INTEGER,"
					+ " storage_policy INTEGER, request_key TEXT UNIQUE, time_stamp NOT NULL DEFAULT CURRENT_TIMESTAMP)");
			st.executeUpdate("CREATE TABLE cfurl_cache_blob_data(entry_ID INTEGER PRIMARY KEY, response_object BLOB,"
					+ " request_object BLOB, receiver_data BLOB, proto_props BLOB, user_info BLOB)");
			PreparedStatement r = c.prepareStatement("INSERT INTO cfurl_cache_response(entry_ID, hash_value, request_key, time_stamp) VALUES (?, ?, ?, '2020-01-01 00:00:00')");
			PreparedStatement b = c.prepareStatement("INSERT INTO cfurl_cache_blob_data(entry_ID, response_object, receiver_data) VALUES (?, ?, ?)");
			Object[][] rows = { { "http://example.com/s.txt", response("http://example.com/s.txt", "text/plain"), "hello safari".getBytes() },
					{ "http://example.com/s.png", response("http://example.com/s.png", "image/png"), png },
					{ "http://example.com/bad", "junk".getBytes(), null } };
			for (int i = 0; i < rows.length; i++) {
				r.setInt(1, i + 1);
				// hash_value is 100 plus the row index, so the first row's hash is 100.
				r.setInt(2, 100 + i);
				r.setString(3, (String) rows[i][0]);
				r.executeUpdate();
				b.setInt(1, i + 1);
				b.setBytes(2, (byte[]) rows[i][1]);
				b.setBytes(3, (byte[]) rows[i][2]);
				b.executeUpdate();
			}
		}
		String[][] files = { { "1234567890-1.cache", "text/plain" }, { "222-2.cache", "image/png" } };
		for (String[] f : files) {
			NSDictionary d = new NSDictionary();
			d.put("WebResourceURL", "http://example.com/" + f[0]);
			d.put("WebResourceMIMEType", f[1]);
			d.put("WebResourceData", new NSData(f[1].startsWith("image") ? png : "hello safari 2".getBytes()));
			PropertyListParser.saveAsXML(d, new File(safari2, f[0]));
		}
		// Not a property list, so parsing fails before hashOf ever sees the non-numeric name.
		Files.write(new File(safari2, "broken-3.cache").toPath(), "junk".getBytes());
	}

	@Test
	public void readsSafari3AndSafari2Caches() throws Exception {
		File caches = tmp.newFolder("Caches"), later = tmp.newFile("Later.db");
		writeSafari(caches);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + later); Statement st = c.createStatement()) {
			// Has a blob table but no response table, so the sqlite_master probe passes, QUERY
			// fails, and the one version error results.
			st.executeUpdate("CREATE TABLE cfurl_cache_blob_data(entry_ID INTEGER PRIMARY KEY, response_object BLOB, isDataOnFS INTEGER)");
		}

		Results results = Results.of(new InternetExplorerParseTask(1, Arrays.asList(caches + "/com.apple.Safari/Cache.db",
				caches + "/Safari", later.getPath())));

		// Rows come in entry_ID order, so index 0 is the text row.
		List<Safari3Entry> rows = results.only(Safari3Entry.class);
		assertEquals(2, rows.size());
		Safari3Entry text = rows.get(0);
		assertEquals("http://example.com/s.txt", text.getUrl());
		assertEquals("200", text.getStatus());
		assertEquals("text/plain", text.getMimeType());
		assertEquals("\"e1\"", text.getEtag());
		assertEquals(100, text.getHash());
		// The inserted time stamp, read as UTC, in milliseconds.
		assertEquals(new Date(1577836800000L), text.getAccessDate());
		// The file name is the database's own name, taken from the File and not from the row.
		assertEquals("Cache.db", text.getFileName());
		assertEquals("hello safari", new String(text.openStream().readAllBytes()));
		// Checks only that the stored PNG body decodes, which shows the blob comes back intact.
		assertNotNull(ImageIO.read(rows.get(1).openStream()));

		// The files come in sorted path order, so the numeric names precede the broken one and
		// index 0 is the text file.
		List<Safari2Entry> files = results.only(Safari2Entry.class);
		assertEquals(2, files.size());
		assertEquals("http://example.com/1234567890-1.cache", files.get(0).getUrl());
		// The hash is the number before '-' in the file name.
		assertEquals(1234567890, files.get(0).getHash());
		assertEquals("text/plain", files.get(0).getMimeType());
		assertEquals("hello safari 2", new String(files.get(0).openStream().readAllBytes()));
		assertEquals("image/png", files.get(1).getMimeType());
		// the row whose response is junk, and the broken .cache file
		assertEquals(2, results.only(DataErrorEntry.class).size());
		assertEquals(1, results.only(VersionErrorEntry.class).size());
	}
}
