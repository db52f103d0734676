/*
 * Holds parsed cache entries in the order they arrive and shows them to a JTable as rows, with one
 * column per label in columnNames. getValueAt resolves a cell by looking up that column's label
 * and then calling the matching getter on the entry, so the column order comes only from that
 * array. addRecord and clearRecords notify listeners with a full data-changed event, and getRecord
 * lets callers fetch the entry behind a row.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import app.cache.entry.CacheEntry2;
import app.cache.entry.firefox.FirefoxEntry;
import app.cache.entry.safari.Safari2Entry;
import app.cache.entry.safari.Safari3Entry;
import app.cache.entry.ie.InternetExplorerEntry;

/**
 * 
 * A table that represents the content of different records in a grid.
 * 
 */
public class RecordTableModel extends AbstractTableModel {

	// Constant title labels
	private static final String LABEL_FILE_NAME = "File Name";
	private static final String LABEL_BROWSER = "Browser";
	private static final String LABEL_STATUS = "Status";
	private static final String LABEL_MIME_TYPE = "Mime Type";
	private static final String LABEL_USER_NAME = "User Name";
	private static final String LABEL_ETAG = "ETag";
	private static final String LABEL_POWERED_BY = "Powered By";
	private static final String LABEL_SERVER = "Server";
	private static final String LABEL_ACCESS_DATE = "Access Date";
	private static final String LABEL_URL = "URL";
	private static final String LABEL_ENCODING = "Encoding";
	private static final String LABEL_LOCATION = "Location";
	private static final String LABEL_BYTE_DATA = "Byte Data";
	private static final String LABEL_CONTENT_LENGTH = "Content Length";
	private static final String LABEL_HASH = "Hash";

	// Other titles
	private static final String BROWSER_SAFARI_3 = "Safari 3.0";
	private static final String BROWSER_SAFARI_2 = "Safari 2.0";
	private static final String BROWSER_IE = "Internet Explorer";
	private static final String BROWSER_FIREFOX = "Firefox";
	private static final String BROWSER_UNKNOWN = "Unknown";

	private List<CacheEntry2> records;
	private String[] columnNames;

	/**
	 * Constructor
	 */
	public RecordTableModel() {

		// Initialize
		records = new ArrayList<CacheEntry2>();
		// The order of this array is the order of the table's columns, and getValueAt finds each
		// cell by the label at that index.
		columnNames = new String[] { LABEL_BROWSER, LABEL_FILE_NAME, LABEL_HASH, LABEL_STATUS, LABEL_MIME_TYPE, LABEL_USER_NAME,
					LABEL_ACCESS_DATE, LABEL_URL, LABEL_ENCODING, LABEL_LOCATION, LABEL_CONTENT_LENGTH, LABEL_BYTE_DATA };

	}

	public void addRecord(CacheEntry2 record) {
		records.add(record);
		// A full data-changed event makes the table recheck the row count and repaint every row,
		// not only the new one.
		fireTableDataChanged();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		return records.size();
	}

	@Override
	public String getColumnName(int ndx) {
		return columnNames[ndx];
	}

	@Override
	public Object getValueAt(int rowNdx, int colNdx) {
		Object value = "";
		// Any exception during the lookup, such as an index out of range or a failing getter, is
		// printed, and the default empty string is returned.
		try {
			if (rowNdx > records.size()) {
				return value;
			}

			String colName = columnNames[colNdx];
			CacheEntry2 ce = records.get(rowNdx);

			if (ce != null) {

				// The browser is chosen by the entry's runtime class, checked in this order; an
				// entry of none of the four types shows Unknown.
				if (colName.equals(LABEL_BROWSER)) {
					if (ce instanceof Safari2Entry) {
						value = BROWSER_SAFARI_2;
					} else if (ce instanceof Safari3Entry) {
						value = BROWSER_SAFARI_3;
					} else if (ce instanceof InternetExplorerEntry) {
						value = BROWSER_IE;
					} else if (ce instanceof FirefoxEntry) {
						value = BROWSER_FIREFOX;
					} else {
						value = BROWSER_UNKNOWN;
					}
					return value;
				}

				if (colName.equals(LABEL_FILE_NAME)) {
					return ce.getFileName();
				}

				if (colName.equals(LABEL_STATUS)) {
					return ce.getStatus();
				}

				if (colName.equals(LABEL_MIME_TYPE)) {
					return ce.getMimeType();
				}

				if (colName.equals(LABEL_USER_NAME)) {
					return ce.getUserName();
				}

				if (colName.equals(LABEL_ETAG)) {
					return ce.getEtag();
				}

				if (colName.equals(LABEL_POWERED_BY)) {
					return ce.getPoweredBy();
				}

				if (colName.equals(LABEL_SERVER)) {
					return ce.getServer();
				}

				if (colName.equals(LABEL_ACCESS_DATE)) {
					return ce.getAccessDate();
				}

				if (colName.equals(LABEL_URL)) {
					return ce.getUrl();
				}

				if (colName.equals(LABEL_ENCODING)) {
					return ce.getEncoding();
				}

				if (colName.equals(LABEL_LOCATION)) {
					return ce.getLocation();
				}

				if (colName.equals(LABEL_BYTE_DATA)) {
					return ce.getDataLength();
				}

				if (colName.equals(LABEL_CONTENT_LENGTH)) {
					return ce.getContentLength();
				}

				if (colName.equals(LABEL_HASH)) {
					// The hash is shown as unsigned hex, so 255 gives ff and -1 gives ffffffff;
					// this branch sets the value and falls through to the final return instead of
					// returning early.
					value = Integer.toHexString(ce.getHash());
				}

			} else {
				return "";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	/**
	 * Removes all rows from table
	 */
	public void clearRecords() {
		// Clears the backing list and notifies the table, so the row count drops to zero before
		// new results arrive.
		records.clear();
		fireTableDataChanged();
	}

	/**
	 * Returns null when rowId is at or past the number of rows.
	 */
	public CacheEntry2 getRecord(int rowId) {
		CacheEntry2 ce = null;
		if (rowId < records.size()) {
			ce = records.get(rowId);
		}

		return ce;
	}
}
