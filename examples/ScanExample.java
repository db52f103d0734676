/*
 * Runs one scan of every browser and blocks until it ends, then names the session file. Records,
 * which are CacheEntry2 subclasses, print as class name and URL, and errors print through their
 * toString. onFinished releases the latch that main waits on, so main goes on only once the
 * manager reports the end.
 */
import app.cache.entry.CacheEntry;
import app.cache.entry.CacheEntry2;
import browser.parser.ParseListener;
import browser.parser.ParserManager;
import com.surfrecon.core.ScanListener;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

/**
 * Embeds the scan interface: scans every known cache location, prints each record's browser and
 * URL and each error, and says where the session file is.
 */
public class ScanExample {

	public static void main(String[] args) throws InterruptedException {
		// A count of one, so a single onFinished call releases main.
		CountDownLatch finished = new CountDownLatch(1);
		ScanListener scanListener = () -> System.out.println("scan stopped");
		ParseListener<CacheEntry> resultListener = new ParseListener<CacheEntry>() {
			public void onResult(CacheEntry result) {
				if (result instanceof CacheEntry2)
					System.out.println(result.getClass().getSimpleName() + "\t" + ((CacheEntry2) result).getUrl());
				else
					System.out.println(result);
			}

			public void onFinished() {
				finished.countDown();
			}
		};

		ParserManager manager = ParserManager.getInstance();
		manager.startParsing(scanListener, resultListener);
		finished.await();
		// the session file is the newest session-<id>.txt in the working directory
		File[] sessions = new File(System.getProperty("user.dir")).listFiles((dir, name) -> name.matches("session-\\d+\\.txt"));
		// Picks the newest file by modification time; where no file matches, nothing is printed.
		Arrays.stream(sessions).max(Comparator.comparingLong(File::lastModified))
				.ifPresent(f -> System.out.println("session file: " + f.getAbsolutePath()));
	}
}
