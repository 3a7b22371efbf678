package com.melralix.event;

import java.util.EventListener;

/** Receives the keys typed in the page. */
public interface KeyListener extends EventListener {

    public void onKeyDown(KeyEvent event);

    public void onKeyUp(KeyEvent event);

    public void onKeyPress(KeyEvent event);
}
