/*
 * Marks a CacheEntry2 as read from an index.dat; all its state and behaviour are inherited.
 */
package app.cache.entry.ie;

import java.util.Date;

import app.cache.entry.CacheEntry2;

/**
 * A record of an Internet Explorer index.dat.
 */
public class InternetExplorerEntry extends CacheEntry2 {

	public InternetExplorerEntry(String url, int hash, Date accessDate, String fileName) {
		super(url, hash, accessDate, fileName);
	}
}
