/*
 * Its single flag is fixed at construction: true asks to pause, false asks to resume.
 */
package com.surfrecon.scanner;

import com.surfrecon.events.Event;

/**
 * Pauses the parse tasks, or lets them go on.
 */
public class PauseScanEvent extends Event {

	private final boolean paused;

	public PauseScanEvent(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}
}
