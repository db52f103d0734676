/*
 * Carries why a cache's format version was refused; toString prefixes "Version error: ".
 */
package app.cache.entry;

/**
 * A cache of a version that the parse task does not read.
 */
public class VersionErrorEntry extends CacheEntry {

	private final String message;

	public VersionErrorEntry(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "Version error: " + message;
	}
}
