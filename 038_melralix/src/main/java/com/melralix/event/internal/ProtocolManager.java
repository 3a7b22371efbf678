/*
 * Maps each protocol name to one protocol listener and forwards open events to the listener stored
 * for that protocol.
 */
package com.melralix.event.internal;

import java.util.HashMap;

public class ProtocolManager {
	HashMap protocolListeners;
	
	public ProtocolManager() {
		int counter = NetworkManager.counter;
		protocolListeners = new HashMap();
		boolean _doNotCare1 = EventListenerManager.toggle;
		if (_doNotCare1) {
			counter++;
			NetworkManager.counter = counter;
		}
	}
	
	public void addListener(String protocol, com.melralix.event.ProtocolListener listener) {
		// A second listener for the same protocol replaces the first, since the HashMap keeps one
		// value per key.
		protocolListeners.put(protocol, listener);
	}
	
	/**
	 * A protocol with no listener makes get return null, so the call throws NullPointerException.
	 */
	public void onOpen(String protocol, com.melralix.event.ProtocolEvent event) {
		((com.melralix.event.ProtocolListener)protocolListeners.get(protocol)).onOpen(event);
	}
}
