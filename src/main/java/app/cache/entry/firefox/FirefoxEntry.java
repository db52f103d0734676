/*
 * Marks a CacheEntry2 as read from a Firefox cache; it adds no state or behaviour.
 */
package app.cache.entry.firefox;

import java.util.Date;

import app.cache.entry.CacheEntry2;

/**
 * A record of the Firefox disk cache.
 */
public class FirefoxEntry extends CacheEntry2 {

	public FirefoxEntry(String url, int hash, Date accessDate, String fileName) {
		super(url, hash, accessDate, fileName);
	}
}
