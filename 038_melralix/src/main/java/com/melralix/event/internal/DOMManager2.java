/*
 * Turns form-element notifications from the page into calls on DOMListener. Each inner Functor
 * casts the listener to DOMListener and the event to DOMEvent, then calls one method, so
 * EventListenerManager can deliver every kind through the same propogate call. Because the inner
 * classes are not static, each one needs a DOMManager2 instance.
 */
package com.melralix.event.internal;

import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;

import java.util.EventListener;
import java.util.EventObject;

/** Hands the changes of the page's form elements on to the listeners. */
public class DOMManager2 extends EventListenerManager {

    /**
     * Checking and unchecking a check box are separate Functors, so a listener gets its own
     * callback for each direction.
     */
    public class CheckBoxChecked implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((DOMListener) listener).onCheckBoxChecked((DOMEvent) event);
        }
    }

    public class CheckBoxUnchecked implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((DOMListener) listener).onCheckBoxUnchecked((DOMEvent) event);
        }
    }

    public class RadioSelected implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((DOMListener) listener).onRadioSelected((DOMEvent) event);
        }
    }

    /**
     * A wrong listener or event type throws ClassCastException here rather than being skipped.
     */
    public class InputTextChanged implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((DOMListener) listener).onInputTextChanged((DOMEvent) event);
        }
    }

    public class ButtonClicked implements EventListenerManager.Functor {
        public void propogate(EventListener listener, EventObject event) {
            ((DOMListener) listener).onButtonClicked((DOMEvent) event);
        }
    }
}
