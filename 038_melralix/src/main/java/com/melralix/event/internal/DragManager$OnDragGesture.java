package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

public class DragManager$OnDragGesture implements EventListenerManager$Functor {
	final DragManager manager;

	public DragManager$OnDragGesture(DragManager manager) {
		this.manager = manager;
	}

	public void propogate(EventListener listener, EventObject event) {
		((com.melralix.event.DragListener) listener).onDragGesture((com.melralix.event.DragEvent) event);
	}
}
