package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * Implementors of {@link MessageDispatcher} are able to accept incoming
 * CCP messages, and dispatch them to components such as the CCP Dispatcher
 * which can then process them.
 */
public interface MessageDispatcher {
    
    /**
     * Accept a incoming CCP message and forward it somewhere.
     */
    public void dispatch(CCPMessage message);
    
    
}
