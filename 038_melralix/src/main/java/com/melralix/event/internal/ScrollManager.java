package com.melralix.event.internal;

import com.melralix.event.ScrollEvent;
import com.melralix.event.ScrollPositionListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the scroll positions of a document on to the listeners. */
public class ScrollManager extends EventListenerManager {

    public class OnScrollPositionChange implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((ScrollPositionListener) listener).onScrollPositionChange((ScrollEvent) event);
        }
    }
}
