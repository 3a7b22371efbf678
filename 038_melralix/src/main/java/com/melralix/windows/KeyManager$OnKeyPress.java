package com.melralix.windows;

import com.melralix.event.KeyEvent;
import com.melralix.event.KeyListener;

import java.util.EventListener;
import java.util.EventObject;

public class KeyManager$OnKeyPress
    implements EventPropagator
{

    final KeyManager keyManager;

    public KeyManager$OnKeyPress(KeyManager k)
    {
        keyManager = k;
    }

    public void propogate(EventListener eventlistener, EventObject eventobject)
    {
        KeyListener keylistener = (KeyListener)eventlistener;
        KeyEvent keyevent = (KeyEvent)eventobject;
        keylistener.onKeyPress(keyevent);
    }
}
