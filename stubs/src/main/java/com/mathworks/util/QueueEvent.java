// Stand-in for the maker's utility library QueueEvent: work posted to run later on the event thread.
package com.mathworks.util;

public abstract class QueueEvent {
    public abstract void dispatch();

    public static void postQueueEvent(final QueueEvent event) {
        java.awt.EventQueue.invokeLater(event::dispatch);
    }
}
