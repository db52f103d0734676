/*
 * Holds one cache record for every browser parser. The URL, hash, access date and file name are
 * fixed at construction, while the headers and status are filled in afterwards by the parsers. The
 * body is set either as bytes or as a slice of a file, and openStream turns whichever is present
 * into a stream.
 */
package app.cache.entry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * One cache record: where it came from, its HTTP response headers and its cached body.
 */
public abstract class CacheEntry2 extends CacheEntry {

	private final String url;
	private final int hash;
	private final Date accessDate;
	private final String fileName;

	private String status;
	private String mimeType;
	private String userName;
	private String etag;
	private String poweredBy;
	private String server;
	private String encoding;
	private String location;
	private String contentLength;

	/** The body is either held here or read from a part of a file. */
	private byte[] body;
	/**
	 * Used by openStream only where body is null; bodyOffset and dataLength give the slice.
	 */
	private File bodyFile;
	private long bodyOffset;
	/**
	 * For a file slice this is the length the parser claims; it is not checked against the file.
	 */
	private int dataLength;

	protected CacheEntry2(String url, int hash, Date accessDate, String fileName) {
		this.url = url;
		this.hash = hash;
		this.accessDate = accessDate;
		this.fileName = fileName;
	}

	/**
	 * Reads an HTTP status line and the header lines after it, e.g.
	 * "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n".
	 */
	public void parseHeaders(String head) {
		// Splits on LF or CRLF. A status line keeps its second word, so "HTTP/1.1 200 OK" gives
		// "200", and a later status line overwrites an earlier one.
		for (String line : head.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (line.startsWith("HTTP/")) {
				String[] parts = line.split(" ");
				if (parts.length > 1)
					status = parts[1];
			} else if (colon > 0) {
				// Splits at the first colon only, so a value such as "12:00" stays whole; lines
				// without a colon, or starting with one, are dropped.
				setHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * Keeps the value of a header that a column shows; "~U" is Internet Explorer's user name.
	 */
	public void setHeader(String name, String value) {
		// Names match case-insensitively; unknown ones are dropped, and a repeated header keeps
		// its last value.
		switch (name.toLowerCase()) {
			case "content-type": mimeType = value; break;
			case "etag": etag = value; break;
			case "server": server = value; break;
			case "x-powered-by": poweredBy = value; break;
			case "content-encoding": encoding = value; break;
			case "location": location = value; break;
			case "content-length": contentLength = value; break;
			case "~u": userName = value; break;
			default:
		}
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setBody(byte[] body) {
		this.body = body;
		// A null array gives length 0 and, with no file set, makes openStream return null.
		this.dataLength = body == null ? 0 : body.length;
	}

	public void setBody(File file, long offset, int length) {
		this.bodyFile = file;
		this.bodyOffset = offset;
		this.dataLength = length;
	}

	/**
	 * @return the cached body, or null where there is none or it cannot be read
	 */
	public InputStream openStream() {
		try {
			if (body == null && bodyFile == null)
				return null;
			// Bytes held in memory win over a file slice; the slice is read whole on each call.
			return new ByteArrayInputStream(body != null ? body : readBytes(bodyFile, bodyOffset, dataLength));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads length bytes at offset of a file.
	 */
	public static byte[] readBytes(File file, long offset, int length) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			byte[] b = new byte[length];
			raf.seek(offset);
			// readFully throws EOFException where the file ends before length bytes, and
			// openStream turns that into null.
			raf.readFully(b);
			return b;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getStatus() {
		return status;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getUserName() {
		return userName;
	}

	public String getEtag() {
		return etag;
	}

	public String getPoweredBy() {
		return poweredBy;
	}

	public String getServer() {
		return server;
	}

	public Date getAccessDate() {
		return accessDate;
	}

	public String getUrl() {
		return url;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getLocation() {
		return location;
	}

	public String getContentLength() {
		return contentLength;
	}

	public int getDataLength() {
		return dataLength;
	}

	public int getHash() {
		return hash;
	}
}
