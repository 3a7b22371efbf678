package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

public class DragManager$OnDragDrop implements EventListenerManager$Functor {
	final DragManager manager;

	public DragManager$OnDragDrop(DragManager manager) {
		this.manager = manager;
	}

	public void propogate(EventListener listener, EventObject event) {
		((com.melralix.event.DragListener) listener).onDragDrop((com.melralix.event.DragEvent) event);
	}
}
