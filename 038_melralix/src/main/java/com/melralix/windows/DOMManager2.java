/*
 * Routes form-element events, including drop-down changes, to DOMListener callbacks. Listener
 * storage and propogate come from EventListenerManager; each of the six nested EventPropagator
 * classes casts the listener to DOMListener and the event to DOMEvent and calls one callback. It
 * has the same shape as DomManager plus DropdownChanged, which calls onDropdownChanged. A caller
 * builds a propagator for the event kind and passes it with the event to the manager's propogate.
 */
package com.melralix.windows;

import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;

import java.util.EventListener;
import java.util.EventObject;

/** Keeps the listeners for the changes of the page's form elements, drop-down lists included. */
class DOMManager2 extends EventListenerManager {

    public static class ButtonClicked
        implements EventPropagator
    {

        /**
         * Reference to the owning manager; none of the propagate methods read it.
         */
        final DOMManager2 domManager2;

        public ButtonClicked(DOMManager2 d2)
        {
            domManager2 = d2;
        }

        /**
         * The casts throw ClassCastException when the manager holds a listener that is not a
         * DOMListener or receives an event that is not a DOMEvent.
         */
        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onButtonClicked(domevent);
        }
    }

    public static class CheckBoxChecked
        implements EventPropagator
    {

        final DOMManager2 domManager2;

        public CheckBoxChecked(DOMManager2 d2)
        {
            domManager2 = d2;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onCheckBoxChecked(domevent);
        }
    }

    /**
     * Unchecking has its own class and callback, so a listener tells the two states apart by
     * method, not by reading a flag.
     */
    public static class CheckBoxUnchecked
        implements EventPropagator
    {

        final DOMManager2 domManager2;

        public CheckBoxUnchecked(DOMManager2 d2)
        {
            domManager2 = d2;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onCheckBoxUnchecked(domevent);
        }
    }

    /**
     * The one propagator this manager has beyond DomManager; it calls onDropdownChanged.
     */
    public static class DropdownChanged
        implements EventPropagator
    {

        final DOMManager2 domManager2;

        public DropdownChanged(DOMManager2 d2)
        {
            domManager2 = d2;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onDropdownChanged(domevent);
        }
    }

    /**
     * Calls onInputTextChanged; the new text, if any, travels inside the DOMEvent itself.
     */
    public static class InputTextChanged
        implements EventPropagator
    {

        final DOMManager2 domManager2;

        public InputTextChanged(DOMManager2 d2)
        {
            domManager2 = d2;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onInputTextChanged(domevent);
        }
    }

    /**
     * Calls onRadioSelected; there is no matching deselect propagator.
     */
    public static class RadioSelected
        implements EventPropagator
    {

        final DOMManager2 domManager2;

        public RadioSelected(DOMManager2 d2)
        {
            domManager2 = d2;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onRadioSelected(domevent);
        }
    }
}
