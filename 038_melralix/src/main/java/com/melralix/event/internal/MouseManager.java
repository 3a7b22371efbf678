/*
 * Sends mouse notifications from the page to MouseListener, with one inner Functor per
 * MouseListener method. Each Functor's propogate casts the plain EventListener and EventObject to
 * MouseListener and MouseEvent, then makes a single call. EventListenerManager can therefore pick
 * the notification kind just by picking the Functor. The classes are not static and need a
 * MouseManager instance.
 */
package com.melralix.event.internal;

import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the mouse actions in the page on to the listeners. */
public class MouseManager extends EventListenerManager {

    /**
     * A double click has its own Functor, OnDoubleClick, and goes to onDoubleClick.
     */
    public class OnClick implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((MouseListener) listener).onClick((MouseEvent) event);
        }
    }

    public class OnDoubleClick implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((MouseListener) listener).onDoubleClick((MouseEvent) event);
        }
    }

    public class OnMouseDown implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((MouseListener) listener).onMouseDown((MouseEvent) event);
        }
    }

    public class OnMouseUp implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((MouseListener) listener).onMouseUp((MouseEvent) event);
        }
    }
}
