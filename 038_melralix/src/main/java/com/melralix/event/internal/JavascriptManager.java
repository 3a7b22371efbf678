package com.melralix.event.internal;

import com.melralix.event.JavascriptEvent;
import com.melralix.event.JavascriptListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the status texts of the page's script on to the listeners. */
public class JavascriptManager extends EventListenerManager {

    public class StatusChange implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((JavascriptListener) listener).onStatusChange((JavascriptEvent) event);
        }
    }
}
