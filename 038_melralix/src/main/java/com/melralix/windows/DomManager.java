/*
 * Routes form-element events to DOMListener callbacks; the canvas's domManager field is of this
 * type. Listener storage and propogate come from EventListenerManager, and each of the five nested
 * EventPropagator classes casts the listener and the event and calls one DOMListener method. It
 * covers buttons, check boxes, text input and radio buttons, without the drop-down propagator that
 * DOMManager2 adds.
 */
package com.melralix.windows;

import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;

import java.util.EventListener;
import java.util.EventObject;

/** Keeps the listeners for the changes of the page's form elements. */
class DomManager extends EventListenerManager {

    public static class ButtonClicked
        implements EventPropagator
    {

        /**
         * Reference to the owning manager; the propagate methods never read it.
         */
        final DomManager domManager;

        public ButtonClicked(DomManager d)
        {
            domManager = d;
        }

        /**
         * A listener that is not a DOMListener, or an event that is not a DOMEvent, makes these
         * casts throw ClassCastException.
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

        final DomManager domManager;

        public CheckBoxChecked(DomManager d)
        {
            domManager = d;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onCheckBoxChecked(domevent);
        }
    }

    /**
     * Unchecking has its own class and callback, separate from CheckBoxChecked.
     */
    public static class CheckBoxUnchecked
        implements EventPropagator
    {

        final DomManager domManager;

        public CheckBoxUnchecked(DomManager d)
        {
            domManager = d;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onCheckBoxUnchecked(domevent);
        }
    }

    public static class InputTextChanged
        implements EventPropagator
    {

        final DomManager domManager;

        public InputTextChanged(DomManager d)
        {
            domManager = d;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onInputTextChanged(domevent);
        }
    }

    public static class RadioSelected
        implements EventPropagator
    {

        final DomManager domManager;

        public RadioSelected(DomManager d)
        {
            domManager = d;
        }

        public void propogate(EventListener eventlistener, EventObject eventobject)
        {
            DOMListener domlistener = (DOMListener)eventlistener;
            DOMEvent domevent = (DOMEvent)eventobject;
            domlistener.onRadioSelected(domevent);
        }
    }
}
