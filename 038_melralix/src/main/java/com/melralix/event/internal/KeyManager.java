/*
 * Sends key notifications from the page to KeyListener. Each inner Functor casts the listener and
 * the KeyEvent and calls onKeyDown, onKeyUp or onKeyPress, one method per class. This lets
 * EventListenerManager deliver all three through one propogate signature.
 */
package com.melralix.event.internal;

import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the keys typed in the page on to the listeners. */
public class KeyManager extends EventListenerManager {

    public class OnKeyDown implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((KeyListener) listener).onKeyDown((KeyEvent) event);
        }
    }

    public class OnKeyUp implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((KeyListener) listener).onKeyUp((KeyEvent) event);
        }
    }

    public class OnKeyPress implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((KeyListener) listener).onKeyPress((KeyEvent) event);
        }
    }
}
