package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventObject;

/**
 * The event used to notify listeners about exceptions that have occurred.
 */
public class AsyncExceptionEvent extends EventObject {

    public AsyncExceptionEvent(AbstractAsyncExceptionGenerator source) {
	super(source);
    }

    /**
     * Get the exception associated with this event.
     * @return Exception
     */
    public Exception getException() {
	// Reads the generator's latest exception at call time, so a later exception replaces what this
	// event reports.
	AbstractAsyncExceptionGenerator genr = 
	    (AbstractAsyncExceptionGenerator) source;
	return genr.getException();
    }
}
