/*
 * Lists Safari cache locations under each user folder of every file system root, one list for each
 * kind of location OsCachePaths asks for. Only paths that exist at the time of the call are kept.
 */
package app.cache.explorer.paths;

import browser.parser.OsCachePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds Safari caches: the Safari 3 Cache.db of each user folder, and on the fallback paths also
 * the Safari 2 cache folder. Only locations that exist are returned.
 */
public class InternetExplorerCacheFinder extends OsCachePaths {

	@Override
	public List<String> getCommonPaths() {
		return getVariantPaths();
	}

	@Override
	public List<String> getSecondaryPaths() {
		return collectCachePaths("Users", "AppData" + FILE_SEPARATOR + "Local" + FILE_SEPARATOR + "Apple Computer"
				+ FILE_SEPARATOR + "Safari" + FILE_SEPARATOR + "Cache.db");
	}

	@Override
	public List<String> getVariantPaths() {
		return collectCachePaths("Documents and Settings", "Local Settings" + FILE_SEPARATOR + "Application Data"
				+ FILE_SEPARATOR + "Apple Computer" + FILE_SEPARATOR + "Safari" + FILE_SEPARATOR + "Cache.db");
	}

	@Override
	public List<String> getFallbackPaths() {
		String caches = "Library" + FILE_SEPARATOR + "Caches" + FILE_SEPARATOR;
		return collectCachePaths("Users", caches + "com.apple.Safari" + FILE_SEPARATOR + "Cache.db", caches + "Safari");
	}

	/**
	 * For each file system root and each user folder under root + usersDir, gives the user folder
	 * plus each of the tails that exists.
	 */
	private List<String> collectCachePaths(String usersDir, String... tails) {
		List<String> cachePaths = new ArrayList<String>();
		for (File root : File.listRoots()) {
			// Appends usersDir to the root path, so root C:\ gives C:\Users; a missing folder
			// gives null from listFiles and is skipped.
			File[] users = new File(root.getAbsolutePath() + usersDir).listFiles();
			if (users == null)
				continue;
			for (File user : users) {
				for (String tail : tails) {
					File cache = new File(user, tail);
					// Each tail is checked on its own, so a user folder holding both a Cache.db
					// and a Safari folder yields two paths.
					if (cache.exists())
						cachePaths.add(cache.getAbsolutePath());
				}
			}
		}
		return cachePaths;
	}

	@Override
	public List<String> getHomePaths() {
		return getCurrentPaths();
	}

	@Override
	public List<String> expandPaths(List<String> paths) {
		// Paths are returned unchanged, because the finders above already return full absolute
		// paths.
		return paths;
	}
}
