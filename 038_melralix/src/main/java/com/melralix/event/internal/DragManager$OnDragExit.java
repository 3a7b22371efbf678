package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

public class DragManager$OnDragExit implements EventListenerManager$Functor {
	final DragManager manager;

	public DragManager$OnDragExit(DragManager manager) {
		this.manager = manager;
	}

	public void propogate(EventListener listener, EventObject event) {
		((com.melralix.event.DragListener) listener).onDragExit((com.melralix.event.DragEvent) event);
	}
}
