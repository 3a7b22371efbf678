/*
 * Routes page mouse events to MouseListener callbacks. Listener storage and propogate come from
 * EventListenerManager; each nested EventPropagator casts the listener and the event to the
 * com.melralix.event types and calls one callback. There are handlers for click, double click,
 * mouse down and mouse up, and OnMouseMove exists but passes nothing on, so a move event reaches
 * the manager without reaching any listener.
 */
package com.melralix.windows;

import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;

import java.util.EventListener;
import java.util.EventObject;

/** Keeps the listeners for the mouse actions in the page. */
class MouseManager extends EventListenerManager {

    public static class OnClick
        implements EventPropagator
    {

        /**
         * Reference to the owning manager; none of the propagate methods read it.
         */
        final MouseManager mouseManager;

        public OnClick(MouseManager mm)
        {
            mouseManager = mm;
        }

        /**
         * A listener that is not a com.melralix.event.MouseListener, or an event of another type,
         * makes these casts throw ClassCastException.
         */
        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            MouseListener mouselistener = (MouseListener)eventlistener;
            MouseEvent mouseevent = (MouseEvent)eventobject;
            mouselistener.onClick(mouseevent);
        }
    }

    public static class OnDoubleClick
        implements EventPropagator
    {

        final MouseManager mouseManager;

        public OnDoubleClick(MouseManager mm)
        {
            mouseManager = mm;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            MouseListener mouselistener = (MouseListener)eventlistener;
            MouseEvent mouseevent = (MouseEvent)eventobject;
            mouselistener.onDoubleClick(mouseevent);
        }
    }

    public static class OnMouseDown
        implements EventPropagator
    {

        final MouseManager mouseManager;

        public OnMouseDown(MouseManager mm)
        {
            mouseManager = mm;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            MouseListener mouselistener = (MouseListener)eventlistener;
            MouseEvent mouseevent = (MouseEvent)eventobject;
            mouselistener.onMouseDown(mouseevent);
        }
    }

    public static class OnMouseMove
        implements EventPropagator
    {

        final MouseManager mouseManager;

        public OnMouseMove(MouseManager mm)
        {
            mouseManager = mm;
        }

        /**
         * It neither casts nor calls anything, so any listener or event type, even null, passes
         * through without error.
         */
        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            // mouse move events are not passed on to listeners
        }
    }

    public static class OnMouseUp
        implements EventPropagator
    {

        final MouseManager mouseManager;

        public OnMouseUp(MouseManager mm)
        {
            mouseManager = mm;
        }

        /**
         * Calls onMouseUp; a click sequence can reach listeners as separate down, up and click
         * calls.
         */
        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            MouseListener mouselistener = (MouseListener)eventlistener;
            MouseEvent mouseevent = (MouseEvent)eventobject;
            mouselistener.onMouseUp(mouseevent);
        }
    }
}
