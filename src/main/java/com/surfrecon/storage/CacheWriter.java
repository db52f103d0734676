/*
 * Calls go in order: startBrowser before each browser's records, write for each record, finish
 * once, then close.
 */
package com.surfrecon.storage;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import app.cache.entry.CacheEntry2;

/**
 * Writes the records of one scan session to a text file: a line with each browser's name, one
 * tab-separated line per record, and last the number of records written.
 */
public class CacheWriter {

	private final PrintWriter out;
	/**
	 * Counts records across all browsers, so finish reports the total for the session.
	 */
	private int count;

	public CacheWriter(File file) throws IOException {
		// Creates or truncates the file. PrintWriter then reports write errors only through
		// checkError and never throws them.
		this.out = new PrintWriter(file, "UTF-8");
	}

	public void startBrowser(String name) {
		out.println(name);
	}

	/**
	 * Writes URL, MIME type, status, data length and access date.
	 */
	public void write(CacheEntry2 entry) {
		out.println(entry.getUrl() + "\t" + entry.getMimeType() + "\t" + entry.getStatus() + "\t"
				+ entry.getDataLength() + "\t" + entry.getAccessDate());
		count++;
	}

	public void finish() {
		out.println("Records: " + count);
	}

	public void close() {
		out.close();
	}
}
