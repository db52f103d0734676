/*
 * Keeps one shared registry from event names to listeners and calls the listeners synchronously,
 * in the order they were added.
 */
package com.surfrecon.events;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to the listeners added under the event's name, on the caller's thread.
 */
public class EventDispatcher {

	private static final EventDispatcher instance = new EventDispatcher();

	private final Map<String, List<EventListener>> listeners = new ConcurrentHashMap<String, List<EventListener>>();

	public static EventDispatcher getInstance() {
		return instance;
	}

	public void addListener(String name, EventListener listener) {
		// Adding the same listener twice makes it run twice for each event.
		listeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<EventListener>()).add(listener);
	}

	public void dispatch(Event event) {
		// The copy-on-write list lets listeners be added during a dispatch without disturbing it;
		// an exception from a listener skips the rest.
		for (EventListener l : listeners.getOrDefault(event.getName(), Collections.<EventListener>emptyList()))
			l.processEvent(event);
	}
}
