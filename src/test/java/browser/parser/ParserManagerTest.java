/*
 * Drives the singleton ParserManager over a generated Firefox cache and Internet Explorer index,
 * checking the order of results, the session file, and how stop and pause events sent through
 * EventDispatcher affect a running scan. Each test registers only these two locations, starts
 * parsing with a stop callback that counts its calls, and waits on the finished latch of Results.
 */
package browser.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.surfrecon.events.EventDispatcher;
import com.surfrecon.scanner.PauseScanEvent;
import com.surfrecon.scanner.events.FLStopScanEvent;

import app.cache.entry.CacheEntry;
import app.cache.entry.firefox.FirefoxEntry;
import app.cache.entry.ie.InternetExplorerEntry;
import app.cache.firefox.FirefoxParseTask;
import app.cache.firefox.FirefoxParseTaskTest;
import app.cache.ie.InternetExplorerParserTest;

public class ParserManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared across tests, so the location lists are reset before each one.
	 */
	private final ParserManager manager = ParserManager.getInstance();
	private final AtomicInteger stops = new AtomicInteger();
	private String firefox;

	@Before
	public void knowOnlyTwoCaches() throws Exception {
		firefox = tmp.newFolder("Cache").getPath();
		FirefoxParseTaskTest.writeCache(new File(firefox));
		manager.safariLocations.clear();
		manager.firefoxLocations.clear();
		manager.ieLocations.clear();
		manager.firefoxLocations.add(new ParserManager.CacheLocation(firefox));
		manager.ieLocations.add(new ParserManager.CacheLocation(InternetExplorerParserTest.writeIndex(tmp.newFolder("IE"), "5.2").getPath()));
	}

	@After
	public void removeSessionFile() {
		// startParsing writes session-<sessionId>.txt in the working directory; deleting it keeps
		// runs from leaving files behind.
		new File("session-" + manager.sessionId + ".txt").delete();
	}

	private Results scan(Results results) throws InterruptedException {
		manager.startParsing(stops::incrementAndGet, results);
		// Bounded wait, so a scan that never finishes fails instead of hanging.
		assertTrue(results.finished.await(20, TimeUnit.SECONDS));
		return results;
	}

	@Test
	public void chainRunsTheTasksInTurnAndWritesTheSession() throws Exception {
		Results results = scan(new Results());

		// four results from each cache: three records and a data error
		assertEquals(8, results.all.size());
		// Firefox results fill 0 to 3 and Internet Explorer's 4 to 7, so the tasks ran in turn,
		// not interleaved.
		assertTrue(results.all.get(0) instanceof FirefoxEntry);
		assertTrue(results.all.get(4) instanceof InternetExplorerEntry);
		List<String> lines = Files.readAllLines(new File("session-" + manager.sessionId + ".txt").toPath());
		// A browser heading and three record lines each, then a total of 6 that leaves out the
		// data errors.
		assertEquals(9, lines.size());
		assertEquals("Firefox", lines.get(0));
		// 13 is the byte length of hello firefox, the body of a.txt.
		assertTrue(lines.get(1).startsWith("http://example.com/a.txt\ttext/plain\t200\t13\t"));
		assertEquals("Internet Explorer", lines.get(4));
		assertEquals("Records: 6", lines.get(8));
		// A scan that ends by itself never calls the stop callback.
		assertEquals(0, stops.get());
	}

	@Test
	public void scanWithoutKnownLocationsFinishesAtOnce() throws Exception {
		manager.firefoxLocations.clear();
		manager.ieLocations.clear();
		assertEquals(0, scan(new Results()).all.size());
	}

	@Test
	public void stopEndsTheScanAfterTheRunningTask() throws Exception {
		// A stop follows every result; the asserts require exactly one result, one stop callback,
		// and the latch still counted down.
		Results results = scan(new Results() {
			public void onResult(CacheEntry result) {
				super.onResult(result);
				EventDispatcher.getInstance().dispatch(new FLStopScanEvent());
			}
		});

		assertEquals(1, results.all.size());
		assertEquals(1, stops.get());
	}

	@Test
	public void pauseHoldsTheTaskUntilResumed() throws Exception {
		Results results = new Results() {
			public void onResult(CacheEntry result) {
				super.onResult(result);
				if (all.size() == 1)
					EventDispatcher.getInstance().dispatch(new PauseScanEvent(true));
			}
		};
		// Not scan, since waiting on the latch while paused would time out.
		manager.startParsing(stops::incrementAndGet, results);
		// Up to ten seconds for the first result, then half a second in which the paused task must
		// deliver nothing more.
		for (int i = 0; i < 200 && results.all.isEmpty(); i++)
			Thread.sleep(50);
		Thread.sleep(500);
		assertEquals(1, results.all.size());

		EventDispatcher.getInstance().dispatch(new PauseScanEvent(false));
		assertTrue(results.finished.await(20, TimeUnit.SECONDS));
		assertEquals(8, results.all.size());
	}

	@Test
	public void resumeWithoutPauseLeavesTheScanRunning() throws Exception {
		// Resume events when nothing is paused must neither stop nor hold the scan.
		Results results = scan(new Results() {
			public void onResult(CacheEntry result) {
				super.onResult(result);
				EventDispatcher.getInstance().dispatch(new PauseScanEvent(false));
			}
		});

		assertEquals(8, results.all.size());
	}

	@Test
	public void createParserKnowsOnlyTheKnownLocations() {
		assertTrue(manager.createParser(firefox) instanceof FirefoxParseTask);
		// The temporary root is in no location list, though it contains the Firefox cache folder.
		assertNull(manager.createParser(tmp.getRoot().getPath()));
	}
}
