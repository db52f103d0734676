/*
 * Opens the session file for an id and turns the checked IOException into UncheckedIOException.
 * The relative name resolves against the working directory, where ScanExample looks for it, and an
 * existing file with the same id is overwritten.
 */
package com.surfrecon.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Creates the writer of a scan session.
 */
public class CacheWriterFactory {

	/**
	 * @return a writer of session-&lt;id&gt;.txt in the working directory
	 */
	public static CacheWriter create(int sessionId) {
		try {
			return new CacheWriter(new File("session-" + sessionId + ".txt"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
