/*
 * Reads Safari caches for each configured path. run resets the task and passes parse to
 * parsePaths, and parse picks a reader by whether the path is a folder or a file. Every record and
 * every failure goes out through notifyResult as an entry rather than an exception, so one bad row
 * or file does not stop the rest.
 */
package app.cache.explorer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import app.cache.entry.DataErrorEntry;
import app.cache.entry.VersionErrorEntry;
import app.cache.entry.safari.Safari2Entry;
import app.cache.entry.safari.Safari3Entry;
import browser.parser.PausableParseTask;

/**
 * Reads Safari caches: a path that is a file as a Safari 3 Cache.db (SQLite), a folder as a
 * Safari 2 cache of .cache property lists.
 */
public class InternetExplorerParseTask extends PausableParseTask {

	/**
	 * The row loop reads columns by index in this order: 1 URL, 2 hash, 3 time stamp, 4 response
	 * property list, 5 body.
	 */
	private static final String QUERY = "SELECT r.request_key, r.hash_value, r.time_stamp, b.response_object, b.receiver_data"
			+ " FROM cfurl_cache_response r JOIN cfurl_cache_blob_data b ON r.entry_ID = b.entry_ID ORDER BY r.entry_ID";

	public InternetExplorerParseTask(int id, List<String> paths) {
		super(id);
		setPaths(paths);
	}

	public InternetExplorerParseTask(int id, String path) {
		this(id, new ArrayList<String>(Collections.singletonList(path)));
	}

	@Override
	public String getName() {
		return "Safari";
	}

	public void run() {
		reset();
		parsePaths(this::parse);
	}

	private void parse(String path) {
		File f = new File(path);
		if (f.isDirectory())
			parseSafari2(f);
		else if (f.isFile())
			parseSafari3(f);
		else
			notifyResult(new DataErrorEntry(path + ": not found"));
	}

	private void parseSafari3(File db) {
		// Time stamps are read as UTC; the format is made per call because SimpleDateFormat keeps
		// state.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath()); Statement st = c.createStatement()) {
			// fails where the file is no database at all
			st.executeQuery("SELECT count(*) FROM sqlite_master").close();
			ResultSet rs;
			// Keeping the probe apart from QUERY lets a database without the expected tables be
			// reported as a version error rather than a data error.
			try {
				rs = st.executeQuery(QUERY);
			} catch (SQLException e) {
				notifyResult(new VersionErrorEntry(db + ": " + e.getMessage()));
				return;
			}
			while (rs.next()) {
				try {
					Safari3Entry entry = new Safari3Entry(rs.getString(1), rs.getInt(2), dateFormat.parse(rs.getString(3)),
							db.getName());
					// A response that is no property list, or has no "Array", throws here and
					// becomes a data error for this row only.
					NSArray array = (NSArray) ((NSDictionary) PropertyListParser.parse(rs.getBytes(4))).get("Array");
					boolean headersRead = false;
					for (NSObject o : array.getArray()) {
						// the headers are the first dictionary that is no URL, the status the first integer of 100 to 599
						if (o instanceof NSDictionary && !((NSDictionary) o).containsKey("_CFURLString") && !headersRead) {
							headersRead = true;
							for (String name : ((NSDictionary) o).allKeys())
								entry.setHeader(name, ((NSDictionary) o).get(name).toString());
						}
						// Example: an Array of a URL dictionary, 3, 200 and a header dictionary
						// gives status 200, because 3 is out of range, and takes the headers from
						// the last dictionary.
						int n = o instanceof NSNumber && ((NSNumber) o).isInteger() ? ((NSNumber) o).intValue() : 0;
						if (n >= 100 && n <= 599 && entry.getStatus() == null)
							entry.setStatus(Integer.toString(n));
					}
					// A null receiver_data leaves the record with data length 0 and no stream.
					entry.setBody(rs.getBytes(5));
					notifyResult(entry);
				} catch (Exception e) {
					notifyResult(new DataErrorEntry(db + ": row " + rs.getRow() + ": " + e));
				}
			}
		} catch (SQLException e) {
			notifyResult(new DataErrorEntry(db + ": " + e.getMessage()));
		}
	}

	private void parseSafari2(File folder) {
		List<Path> files;
		try (Stream<Path> walk = Files.walk(folder.toPath())) {
			// Walks subfolders too. The list is sorted and collected before parsing, so results
			// come in path order and the walk's stream is closed early.
			files = walk.filter(p -> p.toString().endsWith(".cache")).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			notifyResult(new DataErrorEntry(folder + ": " + e));
			return;
		}
		for (Path p : files) {
			File f = p.toFile();
			String name = f.getName();
			try {
				NSDictionary d = (NSDictionary) PropertyListParser.parse(f);
				// A missing key throws NullPointerException and a body that is no NSData throws
				// ClassCastException; either becomes a data error for that file.
				Safari2Entry entry = new Safari2Entry(d.get("WebResourceURL").toString(), hashOf(name),
						new Date(f.lastModified()), name);
				entry.setHeader("Content-Type", d.get("WebResourceMIMEType").toString());
				entry.setBody(((NSData) d.get("WebResourceData")).bytes());
				notifyResult(entry);
			} catch (Exception e) {
				notifyResult(new DataErrorEntry(f + ": " + e));
			}
		}
	}

	/**
	 * @return the number before the first '-' of a file name, e.g. 1234567890 of
	 *         "1234567890-42.cache", or 0 where there is none
	 */
	private static int hashOf(String name) {
		try {
			// The cast keeps the low 32 bits, so "4294967297-1.cache" gives 1; a name without '-'
			// makes substring throw and gives 0.
			return (int) Long.parseLong(name.substring(0, name.indexOf('-')));
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
