package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * A queue for incoming CRM messages. An incoming message is added 
 * to this queue only if its first element is 0xFF.
 */
public class CRMQueue extends AbstractReceiveQueue{
    
    /**
     * Adds a CCP message to this queue. The message will only be added
     * if it is a CRM message, which means that its first element must be 0xFF.
     * @param message The incoming CCP message.
     * @return Returns true if the message was added to the queue, false otherwise.
     */
    @Override
    public boolean addMessage(CCPMessage message){
        // Byte 0 is 0xFF for every CRM. A message with any other first byte is not queued and the
        // method returns false.
        int crmCode = message.getDataElementUnsigned(0);
        if(crmCode==0xFF){
            addToQueue(message);
            return true;
        }else{
            return false;
        }
    }
    
}
