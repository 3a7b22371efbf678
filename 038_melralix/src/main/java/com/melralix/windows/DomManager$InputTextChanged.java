package com.melralix.windows;

import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;

import java.util.EventListener;
import java.util.EventObject;

public class DomManager$InputTextChanged
    implements EventPropagator
{

    final DomManager domManager;

    public DomManager$InputTextChanged(DomManager d)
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
