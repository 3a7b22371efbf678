package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

/**
 * Used to represent a CCP queue.
 * Allows events based on messages arriving in the queue.
 *
 */
public interface ReceiveQueue {
    
    /**
     * Returns true if the incoming message queue currently holds any
     * CCP messages.
     *
     * @return boolean True if there is a message ready for collection.
     */
    public boolean hasMoreMessages();
    
    /**
     * Add a CCP message to the incoming message queue for
     * collection.
     *
     * If the message does not correspond to the type of messages
     * which belong to the queue, it is rejected (and returns false).
     *
     * @param ccp_message The message to add to the queue
     * @return Returns true if the message was added to the queue
     */
    public boolean addMessage(CCPMessage ccp_message);
    
    /**
     * Removes the oldest CCP message from the queue and returns it. 
     *
     * @return The message
     */
    public CCPMessage getMessage();

    /**
     * Waits for a CCPMessage to arrive in the incoming message queue.
     * @param timeout The time in milliseconds before the waiting times out and return.
     * @exception InterruptedException If waiting is interrupted.
     */
    public boolean waitForMessage(long timeout) throws InterruptedException;

    /**
     * Adds a message event listener to the ReceiveQueue object.
     */
    public void addQueueListener(QueueListener queue_listener) 
        throws TooManyListenersException;
    
    /**
     * Removes a message event listener to the ReceiveQueue object.
     */
    public void removeQueueListener(QueueListener queue_listener);
    
}
