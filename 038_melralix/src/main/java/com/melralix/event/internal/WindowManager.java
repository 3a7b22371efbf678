/*
 * Sends window notifications to WindowListener. Each inner Functor casts the listener and the
 * WindowEvent and calls onNewWindow, onWindowResize or onWindowDestroy. EventListenerManager
 * delivers all three the same way. The inner classes are not static, so they need a WindowManager
 * instance.
 */
package com.melralix.event.internal;

import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the windows that the page opens, resizes and closes on to the listeners. */
public class WindowManager extends EventListenerManager {

    public class NewWindow implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((WindowListener) listener).onNewWindow((WindowEvent) event);
        }
    }

    public class WindowResize implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((WindowListener) listener).onWindowResize((WindowEvent) event);
        }
    }

    public class WindowDestroy implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((WindowListener) listener).onWindowDestroy((WindowEvent) event);
        }
    }
}
