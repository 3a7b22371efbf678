package com.melralix.windows;

import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;

import java.util.EventListener;
import java.util.EventObject;

public class BrowserManager$TitleChange
    implements EventPropagator
{

    final BrowserManager browserManager;

    public BrowserManager$TitleChange(BrowserManager mb)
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
