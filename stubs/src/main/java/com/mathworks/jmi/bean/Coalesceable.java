// Stand-in for the engine interface's coalescing events: an event that the engine's event queue may merge with
// the next event of its kind instead of queueing both.
package com.mathworks.jmi.bean;

public interface Coalesceable {
    /** The merged event, or null where the new event is not merged. */
    Object coalesce(Object newEvent);
}
