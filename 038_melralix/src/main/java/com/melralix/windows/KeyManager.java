/*
 * Routes page key events to the three KeyListener callbacks for key down, key press and key up.
 * Listener storage and propogate come from EventListenerManager; each nested EventPropagator casts
 * the listener to KeyListener and the event to com.melralix.event.KeyEvent, not the AWT KeyEvent.
 */
package com.melralix.windows;

import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;

import java.util.EventListener;
import java.util.EventObject;

/** Keeps the listeners for the keys typed in the page. */
class KeyManager extends EventListenerManager {

    public static class OnKeyDown
        implements EventPropagator
    {

        /**
         * Reference to the owning manager; propogate never reads it.
         */
        final KeyManager keyManager;

        public OnKeyDown(KeyManager k)
        {
            keyManager = k;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            // A listener or event of another type makes these casts throw ClassCastException.
            KeyListener keylistener = (KeyListener)eventlistener;
            KeyEvent keyevent = (KeyEvent)eventobject;
            keylistener.onKeyDown(keyevent);
        }
    }

    public static class OnKeyPress
        implements EventPropagator
    {

        final KeyManager keyManager;

        public OnKeyPress(KeyManager k)
        {
            keyManager = k;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            KeyListener keylistener = (KeyListener)eventlistener;
            KeyEvent keyevent = (KeyEvent)eventobject;
            keylistener.onKeyPress(keyevent);
        }
    }

    public static class OnKeyUp
        implements EventPropagator
    {

        final KeyManager keyManager;

        public OnKeyUp(KeyManager k)
        {
            keyManager = k;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            KeyListener keylistener = (KeyListener)eventlistener;
            KeyEvent keyevent = (KeyEvent)eventobject;
            keylistener.onKeyUp(keyevent);
        }
    }
}
