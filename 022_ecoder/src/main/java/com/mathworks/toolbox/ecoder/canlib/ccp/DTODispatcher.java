package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.TooManyListenersException;

/**
 * Implements MessageDispatcher so that it directs CCPMessages
 * received from a CCPNetworkNode to the correct place (for
 * example, an ECM, a DAQ, or the command line).
 *
 * Opens CRM, event and DAQ queues on construction.
 * Dispatches CCP messages to the queue with the correct
 * pid etc.
 */
public class DTODispatcher implements MessageDispatcher {
    
    /**
     * Holds the queue where CRMs are stored.
     */
    private final CRMQueue CRMQueue;
    
    /**
     * Holds the queue where EVENTs are stored.
     */
    private final EventQueue eventQueue;
    
    /**
     * Holds the queue where DAQs are stored.
     */
    private final DAQQueue daqQueue;
    
    
    /**
     * This defines public qualifier constants that should be passed
     * into setDispatchHandler. They indicate which type of outgoing
     * message notifications should be handled by the listener
     * being registered.
     */
    public static final class DispatchTypes {
        /** Listen for CRM events. */
        public static final int CRM = 0;
        /** Listen for EVENT events. */
        public static final int EVENT = 1;
        /** Listen for DAQ events. */
        public static final int DAQ = 2;
        
    }
    
    
    /**
     * Construct a DTODispatcher.
     */
    public DTODispatcher() {
        // Each queue is created once and kept for the dispatcher's life, so a listener registered
        // on a queue stays valid.
        CRMQueue = new CRMQueue();
        eventQueue = new EventQueue();
        daqQueue = new DAQQueue();
    }
    
    
    /**
     * Return a ReceiveQueue which can be polled for incoming CRM
     * messages.
     */
    public ReceiveQueue getCRMQueue() {
        return CRMQueue;
    }
    
    /**
     * Return a ReceiveQueue which can be polled for incoming DAQ
     * messages.
     */
    public ReceiveQueue getDAQQueue() {
        return daqQueue;
    }
    
    /**
     * Return a ReceiveQueue which can be polled for incoming EVENT
     * messages.
     */
    public ReceiveQueue getEventQueue() {
        return eventQueue;
    }
    
    
    /**
     * Set a handler for certain outgoing message types.
     * Message types should be any of the public static final integer
     * constants which are provided; e.g.,
     * {@link DispatchTypes}.
     */
    public void setDispatchHandler(int message_type, QueueListener listener)
            throws TooManyListenersException {
        switch(message_type) {
            case DispatchTypes.CRM:
                // TooManyListenersException from a queue passes straight to the caller.
                CRMQueue.addQueueListener(listener);
                break;
            case DispatchTypes.EVENT:
                eventQueue.addQueueListener(listener);
                break;
            case DispatchTypes.DAQ:
                daqQueue.addQueueListener(listener);
                break;
            default:
                // An unknown type is an unchecked error, unlike a full queue, which throws
                // TooManyListenersException.
                throw new RuntimeException("inccorect type "+message_type);
        }
    }
    
    
    /**
     * Dispatch a CCPMessage to the correct place.
     */
    public void dispatch(CCPMessage message) {
        // Order matters: the first queue that accepts the message keeps it. The CRM queue is asked
        // first, then events (0xfe), then DAQ (0 to 253). A message that no queue accepts is
        // dropped without notice.
        if (CRMQueue.addMessage(message)) return;
        if (eventQueue.addMessage(message)) return;
        if (daqQueue.addMessage(message)) return;
    }
    
    
}
