package com.melralix.event.internal;

/**
 * Event listener manager for network listeners. The static <code>counter</code>
 * is read by <code>EventListenerManager.propogate</code>.
 */
public class NetworkManager extends EventListenerManager {
	public static int counter;
}
