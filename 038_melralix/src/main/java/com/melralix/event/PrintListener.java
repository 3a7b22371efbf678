package com.melralix.event;

import java.util.EventListener;

/** Receives the state of print jobs. */
public interface PrintListener extends EventListener {

    public void onStatusChange(PrintEvent event);
}
