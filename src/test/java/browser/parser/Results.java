/*
 * Keeps every result in arrival order and releases waiters once the task reports it has finished.
 */
package browser.parser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import app.cache.entry.CacheEntry;

/**
 * Collects what a parse task hands on, for the tests.
 */
public class Results implements ParseListener<CacheEntry> {

	/**
	 * Copy-on-write because ParserManager's tasks add from their own threads while tests read.
	 */
	public final List<CacheEntry> all = new CopyOnWriteArrayList<CacheEntry>();
	/**
	 * One count, so the first onFinished releases every wait; later calls change nothing.
	 */
	public final CountDownLatch finished = new CountDownLatch(1);

	public void onResult(CacheEntry result) {
		all.add(result);
	}

	public void onFinished() {
		finished.countDown();
	}

	public <T> List<T> only(Class<T> type) {
		return all.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** Runs the task on this thread and collects its results. */
	public static Results of(ParseTask<CacheEntry> task) {
		Results results = new Results();
		// Registered before run so no result is missed.
		task.addListener(results);
		task.run();
		return results;
	}
}
