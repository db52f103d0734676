package app.ui;

import app.cache.entry.CacheEntry2;

/**
 * 
 * Factory for creating viewers for the described CacheEntry2
 * 
 */
public class ViewerFactory {

	/**
	 * Returns null when the entry has no MIME type, so the caller must check for it. Any type
	 * starting with "image" gets the image viewer.
	 */
	public static ViewerFrame createViewer(CacheEntry2 ce) {

		String mimeType = ce.getMimeType();
		ViewerFrame vf = null;
		if (mimeType == null || mimeType.length() == 0)
			return vf;

		//Images get an image viewer, everything else is shown as text
		if (mimeType.startsWith("image")) {
			vf = new ImageViewer(ce);
		} else
			vf = new TextViewer(ce);

		return vf;
	}
}
