/*
 * Immutable pair of an event type and the payload that came with it; incoming event names are
 * upper-cased and matched against these constants.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

public final class DocumentEvent {
    private final EventType fEventType;
    private final Object fEventData;

    public DocumentEvent(EventType eventType, Object eventData) {
        this.fEventType = eventType;
        this.fEventData = eventData;
    }

    public Object getData() {
        return fEventData;
    }

    public EventType getType() {
        return fEventType;
    }

    public static enum EventType {
        MESSAGE_SERVICE_INITIALIZED,
        INITIALIZED,
        LOAD,
        UPDATED,
        SAVE,
        HELP_ON_SELECTION,
        MODAL_DIALOG,
        ERROR,
        CONTENT_SET;
    }
}
