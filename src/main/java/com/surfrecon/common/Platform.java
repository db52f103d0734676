/*
 * Maps os.name to a fixed set of systems and derives two flags from it: whether file names are
 * case sensitive, and whether Safari parsing is skipped.
 */
package com.surfrecon.common;

/**
 * Tells which operating system the program runs on, from the os.name system property.
 */
public class Platform {

	/** The systems that OsCachePaths knows, and OTHER for any other one. */
	public enum OperatingSystem {
		WINDOWS_95, WINDOWS_98, WINDOWS_ME, WINDOWS_NT, WINDOWS_2000, WINDOWS_2003, WINDOWS_XP,
		WINDOWS_VISTA, WINDOWS_7, MAC_OS_X, LINUX, OTHER
	}

	/**
	 * @return the running system, matched by name: WINDOWS_XP is "Windows XP", MAC_OS_X "Mac OS X"
	 */
	public static OperatingSystem getOperatingSystem() {
		String name = System.getProperty("os.name", "");
		for (OperatingSystem os : OperatingSystem.values()) {
			// Any name not spelt like a constant, with spaces for underscores, gives OTHER, which
			// isCaseSensitive treats as case sensitive.
			if (os.name().replace('_', ' ').equalsIgnoreCase(name))
				return os;
		}
		return OperatingSystem.OTHER;
	}

	/**
	 * @return false where file names ignore case: on Windows and Mac OS X
	 */
	public static boolean isCaseSensitive() {
		OperatingSystem os = getOperatingSystem();
		return !(os.name().startsWith("WINDOWS") || os == OperatingSystem.MAC_OS_X);
	}

	/**
	 * @return true when the system property skipSafariParsing is "true"
	 */
	public static boolean skipSafariParsing() {
		// An absent property gives false; the comparison ignores case.
		return Boolean.getBoolean("skipSafariParsing");
	}
}
