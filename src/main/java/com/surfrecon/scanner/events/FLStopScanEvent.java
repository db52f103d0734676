package com.surfrecon.scanner.events;

import com.surfrecon.events.Event;

/**
 * Stops the scan.
 */
public class FLStopScanEvent extends Event {
}
