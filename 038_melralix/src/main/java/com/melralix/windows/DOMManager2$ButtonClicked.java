package com.melralix.windows;

import com.melralix.event.DOMEvent;
import com.melralix.event.DOMListener;

import java.util.EventListener;
import java.util.EventObject;

public class DOMManager2$ButtonClicked
    implements EventPropagator
{

    final DOMManager2 domManager2;

    public DOMManager2$ButtonClicked(DOMManager2 d2)
    {
        domManager2 = d2;
    }

    public void propogate(EventListener eventlistener, EventObject eventobject)
    {
        DOMListener domlistener = (DOMListener)eventlistener;
        DOMEvent domevent = (DOMEvent)eventobject;
        domlistener.onButtonClicked(domevent);
    }
}
