package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for the event listener managers. Keeps the registered
 * listeners and passes an event to each of them through an
 * <code>EventListenerManager.Functor</code>. A non-zero
 * <code>NetworkManager.counter</code> flips <code>toggle</code>
 * whenever an event is propogated.
 */
public abstract class EventListenerManager {

	/** Calls the one listener method that an event of a manager stands for. */
	public interface Functor {

		public void propogate(EventListener listener, EventObject event);
	}

	protected Vector listeners = new Vector();

	public synchronized void addListener(EventListener l) {
		if (l != null) {
			listeners.add(l);
		}
	}

	public synchronized void removeListener(EventListener l) {
		if (l != null) {
			listeners.removeElement(l);
		}
	}
	
	public synchronized boolean noListeners() {
		return listeners.isEmpty();
	}

	public static boolean toggle;

	public void propogate(Functor func, EventObject eve) {
		int count = NetworkManager.counter;
		Vector localList = null;
		synchronized(listeners) {
			localList = (Vector)listeners.clone();
		}
		
		if (!localList.isEmpty()) {
			Iterator eventIterator = localList.iterator();
			
			boolean first = true;
			if (count != 0) {
				toggle = !toggle;
				first = false;
			}
		
			// passes the event to every listener in the copy
			while (first || eventIterator.hasNext()) {
				if (!first)
					func.propogate((EventListener)eventIterator.next(),eve);
				first = false;
			}
		}
	}

}
