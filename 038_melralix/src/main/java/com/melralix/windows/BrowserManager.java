/*
 * Routes browser page events to BrowserListener callbacks. Listener storage and the propogate
 * entry point come from EventListenerManager; each nested class is an EventPropagator that casts
 * the listener and the event, then calls exactly one BrowserListener method. NativeBrowserCanvas
 * builds a fresh propagator for each event, for example a URLChange for a new address, and hands
 * it with the event to browserManager.propogate. Adding a new browser event means adding one more
 * nested class of the same shape and a canvas method that builds it.
 */
package com.melralix.windows;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

import java.util.EventListener;
import java.util.EventObject;

/** Keeps the listeners for the browser's page changes. */
class BrowserManager extends EventListenerManager {

    public static class BeforeNavigate
        implements EventPropagator
    {

        /**
         * Reference to the manager that built this propagator; propogate never reads it.
         */
        final BrowserManager browserManager;

        public BeforeNavigate(BrowserManager mb)
        {
            browserManager = mb;
        }

        /**
         * A listener that is not a BrowserListener, or an event that is not a BrowserEvent, makes
         * these casts throw ClassCastException before any callback runs.
         */
        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onBeforeNavigate(browserevent);
        }
    }

    /**
     * The class name differs from the callback: BlockLoad calls onLoadIntercept.
     */
    public static class BlockLoad
        implements EventPropagator
    {

        final BrowserManager browserManager;

        public BlockLoad(BrowserManager mb)
        {
            browserManager = mb;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onLoadIntercept(browserevent);
        }
    }

    public static class ContextMenu
        implements EventPropagator
    {

        final BrowserManager browserManager;

        public ContextMenu(BrowserManager mb)
        {
            browserManager = mb;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onContextMenu(browserevent);
        }
    }

    public static class LinkChange
        implements EventPropagator
    {

        final BrowserManager browserManager;

        public LinkChange(BrowserManager mb)
        {
            browserManager = mb;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onLinkChange(browserevent);
        }
    }

    /**
     * Calls onNavigationCancelled; like the other propagators it returns nothing, so a listener
     * cannot report a result through it.
     */
    public static class NavigationCancelled
        implements EventPropagator
    {

        final BrowserManager browserManager;

        public NavigationCancelled(BrowserManager mb)
        {
            browserManager = mb;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onNavigationCancelled(browserevent);
        }
    }

    public static class TitleChange
        implements EventPropagator
    {

        final BrowserManager browserManager;

        public TitleChange(BrowserManager mb)
        {
            browserManager = mb;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onTitleChange(browserevent);
        }
    }

    /**
     * The canvas's browserURLChangePropogator creates one of these for each address change event.
     */
    public static class URLChange
        implements EventPropagator
    {

        final BrowserManager browserManager;

        public URLChange(BrowserManager mb)
        {
            browserManager = mb;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            BrowserListener browserlistener = (BrowserListener)eventlistener;
            BrowserEvent browserevent = (BrowserEvent)eventobject;
            browserlistener.onURLChange(browserevent);
        }
    }
}
