/*
 * Marks a CacheEntry2 as read from one .cache file; it adds nothing else.
 */
package app.cache.entry.safari;

import java.util.Date;

import app.cache.entry.CacheEntry2;

/**
 * A record of a Safari 2 cache folder.
 */
public class Safari2Entry extends CacheEntry2 {

	public Safari2Entry(String url, int hash, Date accessDate, String fileName) {
		super(url, hash, accessDate, fileName);
	}
}
