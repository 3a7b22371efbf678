package com.melralix.windows;

import com.melralix.event.MouseEvent;
import com.melralix.event.MouseListener;

import java.util.EventListener;
import java.util.EventObject;

public class MouseManager$OnClick
    implements EventPropagator
{

    final MouseManager mouseManager;

    public MouseManager$OnClick(MouseManager mm)
    {
        mouseManager = mm;
    }

    public void propogate(EventListener eventlistener, EventObject eventobject)
    {
        MouseListener mouselistener = (MouseListener)eventlistener;
        MouseEvent mouseevent = (MouseEvent)eventobject;
        mouselistener.onClick(mouseevent);
    }
}
