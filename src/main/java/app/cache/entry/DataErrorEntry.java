/*
 * Carries the reason a file or record failed; toString prefixes it with "Data error: ".
 */
package app.cache.entry;

/**
 * A cache file or record that could not be read.
 */
public class DataErrorEntry extends CacheEntry {

	private final String message;

	public DataErrorEntry(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Data error: " + message;
	}
}
