/*
 * A callback that EventDispatcher calls with each event whose name it was added under.
 */
package com.surfrecon.events;

/**
 * Receives the events it was added for.
 */
public interface EventListener {

	void processEvent(Event event);
}
