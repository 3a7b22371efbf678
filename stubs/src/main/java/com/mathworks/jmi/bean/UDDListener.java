// Stand-in for the engine interface's listener to an event of one of the engine's objects (such as
// ObjectChildAdded on a figure). The engine is not here and sends no object events, so a listener is never
// called and disposing of it has nothing to undo.
package com.mathworks.jmi.bean;

public abstract class UDDListener {
    public UDDListener(UDDObject target, UDDObject source, String eventName, boolean option) {
    }

    /** Called by the engine when the event happens, with the object and the event's data. */
    public abstract void execute(UDDObject target, UDDObject eventData);

    public void dispose() {
    }
}
