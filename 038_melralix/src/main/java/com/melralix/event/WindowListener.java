package com.melralix.event;

import java.util.EventListener;

/** Receives the windows that the page opens, resizes and closes. */
public interface WindowListener extends EventListener {

    public void onNewWindow(WindowEvent event);

    public void onWindowResize(WindowEvent event);

    public void onWindowDestroy(WindowEvent event);
}
