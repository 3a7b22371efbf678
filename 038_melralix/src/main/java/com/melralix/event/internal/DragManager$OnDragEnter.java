package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

public class DragManager$OnDragEnter implements EventListenerManager$Functor {
	final DragManager manager;

	public DragManager$OnDragEnter(DragManager manager) {
		this.manager = manager;
	}

	public void propogate(EventListener listener, EventObject event) {
		((com.melralix.event.DragListener) listener).onDragEnter((com.melralix.event.DragEvent) event);
	}
}
