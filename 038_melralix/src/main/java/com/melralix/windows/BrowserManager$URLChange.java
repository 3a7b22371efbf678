package com.melralix.windows;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

import java.util.EventListener;
import java.util.EventObject;

public class BrowserManager$URLChange
    implements EventPropagator
{

    final BrowserManager browserManager;

    public BrowserManager$URLChange(BrowserManager mb)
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
