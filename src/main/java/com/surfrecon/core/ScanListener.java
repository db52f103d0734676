/*
 * A callback passed to startParsing so that the caller learns the scan stopped.
 */
package com.surfrecon.core;

/**
 * Handed in by the program that starts a scan, to hear that the scan was stopped.
 */
public interface ScanListener {

	void onScanStopped();
}
