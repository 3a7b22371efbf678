package com.melralix.event.internal;

import java.util.EventListener;
import java.util.EventObject;

/** Calls the one listener method that an event of a manager stands for. */
public interface EventListenerManager$Functor {

    public void propogate(EventListener listener, EventObject event);
}
