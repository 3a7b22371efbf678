/*
 * Event whose source is a ReceiveQueue, so a listener drains that queue through hasMoreMessages
 * and nextMessage, which both delegate to it.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventObject;

public class MessageEvent extends EventObject {

    public MessageEvent(ReceiveQueue receive_queue) {
        super(receive_queue);
    }


    public CCPMessage nextMessage() {
        return ((ReceiveQueue) source).getMessage();
    }


    public boolean hasMoreMessages() {
        return ((ReceiveQueue) source).hasMoreMessages();
    }
    
}
