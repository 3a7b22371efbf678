package com.melralix.windows;

import java.util.EventListener;
import java.util.EventObject;

public class MouseManager$OnMouseMove
    implements EventPropagator
{

    final MouseManager mouseManager;

    public MouseManager$OnMouseMove(MouseManager mm)
    {
        mouseManager = mm;
    }

    public void propogate(EventListener eventlistener, EventObject eventobject)
    {
        // mouse move events are not passed on to listeners
    }
}
