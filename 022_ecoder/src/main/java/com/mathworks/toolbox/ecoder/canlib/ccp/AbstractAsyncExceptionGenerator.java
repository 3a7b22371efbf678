package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

/**
 * The object that generates exceptions asynchronously.
 */
abstract public class AbstractAsyncExceptionGenerator {

    private AsyncExceptionListener listener = null;
    /**
     * One event object is reused. It carries no exception itself and reads the latest one back
     * from this generator.
     */
    private final AsyncExceptionEvent exceptionEvent = new AsyncExceptionEvent(this);
    private Exception exception;

    /**
     * Add an AsyncExceptionListener (listener is notified when exception is generated).
     * Only a single listener is supported.
     * @param l AsyncExceptionListener
     * @exception TooManyListenersException
     */
    public void addAsyncExceptionListener(AsyncExceptionListener l) 
											throws TooManyListenersException {
        // A second listener is refused, even if it is the same object.
        if (listener != null) {
	    throw new java.util.TooManyListenersException();
	    }
	listener = l;
    }

    /**
     * Remove an AsyncExceptionListener.
     * @param l AsyncExceptionListener
     */
    public void removeAsyncExceptionListener(AsyncExceptionListener l) {
	// Only the registered instance is removed; any other argument is ignored.
	if (listener == l) listener = null;
    }  

    // protected

    /**
     * Get the exception.
     * @return Exception
     */
    protected Exception getException() { return exception; }

    /**
     * Send an AsyncExceptionEvent.
     * @param exception Exception 
     */
    protected void fireAsyncExceptionEvent(Exception exception) {
	// Stored before notifying so the listener's getException call sees this exception. The next
	// call overwrites it.
	this.exception = exception;
	if (listener != null) listener.asyncExceptionOccurred(exceptionEvent);
    }
}
