package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventListener;

/**
 * Classes that implement the AsyncExceptionListener interface are notified
 * when an exception has occurred.
 */
public interface AsyncExceptionListener extends EventListener {

    /**
     * AsyncExceptionOccurred event.  The event can in turn call get the
     * exception from the source.
     * @param e AsyncExceptionEvent.
     */
    void asyncExceptionOccurred(AsyncExceptionEvent e);
}
