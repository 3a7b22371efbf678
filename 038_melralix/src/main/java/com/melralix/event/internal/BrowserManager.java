/*
 * Turns each browser page notification into a call on the matching BrowserListener method. Every
 * inner class is a Functor whose propogate casts the listener and the event and makes one call, so
 * EventListenerManager can run one delivery loop for any notification kind. The inner classes are
 * not static, so each one must be created from a BrowserManager instance.
 */
package com.melralix.event.internal;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the browser's page changes on to the listeners. */
public class BrowserManager extends EventListenerManager {

    /**
     * Casts without checking, so a listener that is not a BrowserListener, or an event that is not
     * a BrowserEvent, fails with ClassCastException. The same holds for every Functor below.
     */
    public class BlockLoad implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((BrowserListener) listener).onLoadIntercept((BrowserEvent) event);
        }
    }

    public class URLChange implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((BrowserListener) listener).onURLChange((BrowserEvent) event);
        }
    }

    public class TitleChange implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((BrowserListener) listener).onTitleChange((BrowserEvent) event);
        }
    }

    public class LinkChange implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((BrowserListener) listener).onLinkChange((BrowserEvent) event);
        }
    }

    public class BeforeNavigate implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((BrowserListener) listener).onBeforeNavigate((BrowserEvent) event);
        }
    }

    /**
     * The class is named NavigationCanceled and the listener method onNavigationCancelled; each
     * name stands as written.
     */
    public class NavigationCanceled implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((BrowserListener) listener).onNavigationCancelled((BrowserEvent) event);
        }
    }
}
