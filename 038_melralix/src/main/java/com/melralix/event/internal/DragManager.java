package com.melralix.event.internal;

/**
 * Keeps the listeners for drag events.
 */
public class DragManager extends EventListenerManager {
}
