package com.mathworks.mde.liveeditor.widget.rtc;

/**
 * Told of the events of a live editor document (see DocumentEvent.EventType).
 */
public interface DocumentListener {
    void eventFired(DocumentEvent event);
}
