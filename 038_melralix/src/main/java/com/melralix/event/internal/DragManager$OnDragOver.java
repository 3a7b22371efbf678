package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

public class DragManager$OnDragOver implements EventListenerManager$Functor {
	final DragManager manager;

	public DragManager$OnDragOver(DragManager manager) {
		this.manager = manager;
	}

	public void propogate(EventListener listener, EventObject event) {
		((com.melralix.event.DragListener) listener).onDragOver((com.melralix.event.DragEvent) event);
	}
}
