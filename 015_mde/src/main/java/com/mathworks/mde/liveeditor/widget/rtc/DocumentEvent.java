/*
 * Immutable pair of an event type and an untyped payload, passed to document listeners.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

public final class DocumentEvent {
    private final EventType fEventType;
    private final Object fEventData;

    public DocumentEvent(EventType type, Object data) {
        this.fEventType = type;
        this.fEventData = data;
    }

    public Object getData() {
        return fEventData;
    }

    public EventType getType() {
        return fEventType;
    }

    /**
     * How the payload is read depends on the type: for ERROR, listeners read a map holding
     * "errorMsg" and "stack" strings.
     */
    public static enum EventType {
        MESSAGE_SERVICE_INITIALIZED,
        INITIALIZED,
        LOAD,
        UPDATED,
        SAVE,
        HELP_ON_SELECTION,
        MODAL_DIALOG,
        ERROR
    }
}
