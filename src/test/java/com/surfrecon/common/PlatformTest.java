/*
 * Sets os.name to sample values and checks the operating system and case rule Platform reports for
 * each, restoring the real name afterwards.
 */
package com.surfrecon.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.surfrecon.common.Platform.OperatingSystem;

public class PlatformTest {

	/**
	 * Read when the test instance is made, before any test changes it, so restoreOsName can put it
	 * back for later tests.
	 */
	private final String osName = System.getProperty("os.name");

	@After
	public void restoreOsName() {
		System.setProperty("os.name", osName);
	}

	private void assertSystem(String name, OperatingSystem expected, boolean caseSensitive) {
		System.setProperty("os.name", name);
		assertEquals(expected, Platform.getOperatingSystem());
		assertEquals(caseSensitive, Platform.isCaseSensitive());
	}

	@Test
	public void mapsOsNameToSystemAndCaseRule() {
		assertSystem("Windows XP", OperatingSystem.WINDOWS_XP, false);
		assertSystem("Windows 7", OperatingSystem.WINDOWS_7, false);
		assertSystem("Mac OS X", OperatingSystem.MAC_OS_X, false);
		assertSystem("Linux", OperatingSystem.LINUX, true);
		// A name matching none of the systems falls to OTHER, case-sensitive like Linux.
		assertSystem("SunOS", OperatingSystem.OTHER, true);
	}
}
