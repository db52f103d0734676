/*
 * Marks a CacheEntry2 as one row of a Cache.db; it adds nothing else.
 */
package app.cache.entry.safari;

import java.util.Date;

import app.cache.entry.CacheEntry2;

/**
 * A record of a Safari 3 Cache.db.
 */
public class Safari3Entry extends CacheEntry2 {

	public Safari3Entry(String url, int hash, Date accessDate, String fileName) {
		super(url, hash, accessDate, fileName);
	}
}
