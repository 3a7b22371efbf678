package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;
import java.util.Vector;

/**
 *  The base class for all receive queues.
 */
abstract public class AbstractReceiveQueue implements ReceiveQueue {

	/**
	 * Add a CCP Message to the queue.
	 *
	 * @param msg CCP message.
	 * @return Return true if the message was added to the queue.
	 */
	abstract public boolean addMessage(CCPMessage msg);
    private QueueListener listener = null;

    /** The message queue. */
    private VectorQueue queue = new VectorQueue();

    /** The event used to notify listeners about new messages. */
    final private MessageEvent msgEvent = new MessageEvent(this);

        
    /** 
     * Private class used to implement a FIFO queue of messages.
     */
    private class VectorQueue {
	/**
	 * Vector methods are synchronized, and every access here is also guarded by the enclosing
	 * queue's lock.
	 */
	private Vector vecqueue = new Vector();

	/**
	 * Return true if the queue is empty
	 * @return Return true if the queue is empty
	 */
	boolean isEmpty() {
	    return (vecqueue.isEmpty());
	}

	/**
	 * Add an object to the queue
	 * @param obj Object.
	 */
	void enqueue(Object obj) {
	    vecqueue.addElement(obj);
	}
    
	/**
	 * Remove the first element of the vector.
	 * @return Object.
	 */
	Object dequeue() {
	    // Throws ArrayIndexOutOfBoundsException when the queue is empty.
	    Object obj = vecqueue.elementAt(0);
	    vecqueue.removeElementAt(0);
	    return obj;
	}
    }
    
    /**
     * Add a new message to the queue.
     * @param msg CCP message.
     */
    protected synchronized void addToQueue(CCPMessage msg) {
	// The listener runs while this lock is held, so other threads block until it returns.
	// notifyAll then wakes every thread in waitForMessage.
	queue.enqueue(msg);
	if (listener != null) listener.newMessage(msgEvent);
	notifyAll();	
    }

    /**
     * Set the QueueListener, replacing any previous one.
     * @param l QueueListener.
     * @exception TooManyListenersException
     */
    public void addQueueListener(QueueListener l) 
                                     throws TooManyListenersException {
    	// Never throws; a second call replaces the previous listener without notice.
    	this.listener = l;
    }
    
    /**
     * Get the next message from the receive queue.
     * @return Return message from front of queue.
     */
    public synchronized CCPMessage getMessage() {
        // Callers must check hasMoreMessages or waitForMessage first, because an empty queue
        // throws here.
        CCPMessage msg = (CCPMessage) queue.dequeue();
		return(msg);
    }

    /**
     * Wait for a message with a specified timeout.
     * @param timeout timeout in milliseconds.
     * @return true if a message was received within the timeout
     * period otherwise false.
     * @exception InterruptedException.
     */
    public synchronized boolean waitForMessage(long timeout)
                    throws InterruptedException {
	if (hasMoreMessages()) return true;
	
	// Returns on notify, timeout or a spurious wakeup, so emptiness is checked again. A timeout of
	// 0 waits until notified.
	wait(timeout); // automatically unlocks this
    return(hasMoreMessages());
    }

    /**
     * Returns true if the receive queue has a message.
     * @return Return true if the receive queue is not empty.
     */
    public synchronized boolean hasMoreMessages() {
	return(!queue.isEmpty());
    }

    /**
     * Remove a QueueListener...
     * @param l QueueListener
     */
    public void removeQueueListener(QueueListener l) {
	// Only the registered instance is cleared.
	if (listener == l) listener = null;
    }
  
}
