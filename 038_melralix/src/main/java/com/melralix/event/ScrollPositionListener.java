package com.melralix.event;

import java.util.EventListener;

/** Receives the scroll positions of a document. */
public interface ScrollPositionListener extends EventListener {

    public void onScrollPositionChange(ScrollEvent event);
}
