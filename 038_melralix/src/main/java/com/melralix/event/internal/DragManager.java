/*
 * Adapts the five drag callbacks of a drag listener to the single Functor interface of the base
 * manager. The base propogate method can then deliver a drag event to each registered listener
 * without knowing which callback it targets. A caller creates the inner class for the wanted
 * callback, which needs an enclosing DragManager instance, and passes it with the event to
 * propogate.
 */
package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps the listeners for drag events.
 */
public class DragManager extends EventListenerManager {

	/**
	 * Each functor casts without checking, so a listener that is not a DragListener, or an event
	 * that is not a DragEvent, throws ClassCastException while propogating.
	 */
	public class OnDragEnter implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((com.melralix.event.DragListener) listener).onDragEnter((com.melralix.event.DragEvent) event);
		}
	}

	public class OnDragOver implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((com.melralix.event.DragListener) listener).onDragOver((com.melralix.event.DragEvent) event);
		}
	}

	public class OnDragExit implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((com.melralix.event.DragListener) listener).onDragExit((com.melralix.event.DragEvent) event);
		}
	}

	public class OnDragDrop implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((com.melralix.event.DragListener) listener).onDragDrop((com.melralix.event.DragEvent) event);
		}
	}

	public class OnDragGesture implements EventListenerManager.Functor {
		public void propogate(EventListener listener, EventObject event) {
			((com.melralix.event.DragListener) listener).onDragGesture((com.melralix.event.DragEvent) event);
		}
	}
}
