package browser.parser;

import com.surfrecon.common.Platform;

import java.util.List;

/**
 * Provides the default browser cache paths for each operating system.
 */
public abstract class OsCachePaths {

	/** Operating system constants. */
	protected static final String FILE_SEPARATOR = System.getProperty("file.separator");
	protected static final String WINDOWS_XP = "Windows XP";
	protected static final String WINDOWS_VISTA = "Windows Vista";
	protected static final String WINDOWS_NT = "Windows NT";
	protected static final String WINDOWS_2000 = "Windows 2000";
	protected static final String MAC_OS_X  = "Mac OS X";
	
	/**
	 * @return the common default path(s)
	 */
	public abstract List<String> getCommonPaths();

	/**
	 * @return the secondary default path(s)
	 */
	public abstract List<String> getSecondaryPaths();

	/**
	 * @return the variant default path(s)
	 */
	public abstract List<String> getVariantPaths();

	/** 	
	 * @return the default fallback path(s)
	 */
	public abstract List<String> getFallbackPaths();

	/**
	 * @return	the user home path(s) 
	 */
	public abstract List<String> getHomePaths();

	/**
	 * Expands the given paths into the locations to search.
	 * @param list	The original list
	 * 
	 * @return		The new list
	 */
	public abstract List<String> expandPaths(List<String> list);

	/**
	 * @return the cache locations for the current operating system
	 */
	public List<String> getCurrentPaths() {
		// This uses the running system, and the result may be null, as with getPathsFor.
		return getPathsFor(Platform.getOperatingSystem());
	}

	/**
	 * @return the cache locations for the given operating system, or null
	 */
	public List<String> getPathsFor(Platform.OperatingSystem os) {
		// Null is returned for any operating system not listed, so callers must check before
		// iterating.
		List<String> list = null;
		switch (os) {
			// These Windows versions share getCommonPaths, while Vista and 7 use the variant
			// paths.
			case WINDOWS_95: case WINDOWS_98: case WINDOWS_ME: case WINDOWS_NT: case WINDOWS_2000: case WINDOWS_2003: case WINDOWS_XP: {
				list = getCommonPaths();
				break;
			}
			case MAC_OS_X: 
				list = getSecondaryPaths();
				break;
			case WINDOWS_7: case WINDOWS_VISTA: 
				list = getVariantPaths();
				break;
			case LINUX:
				list = getFallbackPaths();
				break;
			default:
		}

		return list;
	}

}
