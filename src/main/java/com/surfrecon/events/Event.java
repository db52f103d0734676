/*
 * Base of dispatched events, routed by simple class name; classes with equal simple names share
 * listeners.
 */
package com.surfrecon.events;

/**
 * An event that the EventDispatcher hands to the listeners added under its name.
 */
public abstract class Event {

	/**
	 * @return the name listeners are added under: the class's simple name, e.g. "PauseScanEvent"
	 */
	public String getName() {
		return getClass().getSimpleName();
	}
}
