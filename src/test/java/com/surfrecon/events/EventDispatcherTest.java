/*
 * Checks that EventDispatcher hands an event only to listeners registered under its name.
 */
package com.surfrecon.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {

	/**
	 * Declares nothing of its own, so the name Ping it is delivered under comes from Event.
	 */
	static class Ping extends Event {
	}

	@Test
	public void handsEventsOnlyToListenersOfTheirName() {
		List<Event> pings = new ArrayList<Event>(), others = new ArrayList<Event>();
		EventDispatcher.getInstance().addListener("Ping", pings::add);
		EventDispatcher.getInstance().addListener("Pong", others::add);

		Ping ping = new Ping();
		EventDispatcher.getInstance().dispatch(ping);

		assertEquals(List.of(ping), pings);
		assertEquals(0, others.size());
	}
}
