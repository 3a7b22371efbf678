package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * Holds a single exception.
 * Returns it when polled via consumeException(), destroying the exception
 * in the process.
 * New ones can be written into the object with postException.
 * 
 */
public class ExceptionPoster {

    private Exception exception;


    /**
     * Construct an ExceptionPoster.
     *
     * The exception will be held for later use in a call to 
     * {@link #consumeException} after being set directly by 
     * postException.
     */
    public ExceptionPoster() {
    }
    

    /**
     * Updates the stored exception.
     *
     * @param new_exception The new exception to store
     */
    public synchronized void postException(Exception new_exception) {
        // While one exception is pending, later ones are discarded, so the earliest failure is the
        // one reported.
        if (!isExceptionPending()) exception = new_exception;
    }
    
    
    /**
     * Get any pending exceptions, without waiting.
     *
     * Returns the exception, and sets it internally to null.
     *
     * Use this when polling.
     *
     * @return The pending exception, or null if there were none
     */
    public synchronized Exception consumeException() {
        // Read and clear happen under one lock, so two pollers can never both receive the same
        // exception.
        Exception poll_exception = exception;
        exception = null;
        return poll_exception;
    }


    /**
     * Tells you if there are any pending exceptions.
     *
     * @return True if there is exception waiting to be consumed
     */
    public synchronized boolean isExceptionPending() {
        // Uses the same lock as postException. Being reentrant, the call from postException does
        // not block itself.
        if ( exception == null ) return false;
        return true;
    }
}
