package com.melralix.event;

import java.util.EventListener;

/** Receives the status texts that the page's script sets. */
public interface JavascriptListener extends EventListener {

    public void onStatusChange(JavascriptEvent event);
}
