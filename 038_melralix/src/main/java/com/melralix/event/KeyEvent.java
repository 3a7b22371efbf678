package com.melralix.event;

import java.awt.Component;

/** A key typed in the page, as an AWT key event of the canvas. */
public class KeyEvent extends java.awt.event.KeyEvent {

    public KeyEvent(Component source, int id, int modifiers, int keyCode, char keyChar) {
        super(source, id, System.currentTimeMillis(), modifiers, keyCode, keyChar);
    }
}
