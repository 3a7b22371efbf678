package com.mathworks.toolbox.ecoder.canlib.ccp;

class DAQQueue extends AbstractReceiveQueue {
    
    /**
     * The ODT ID is in the first byte of the CCP message.
     */
    public boolean addMessage(CCPMessage new_message) {
        // ODT ID is always really in the first byte
        int odt_id = new_message.getDataElementUnsigned(0);
        // IDs 0 to 253 are DAQ. 254 is rejected here and taken by EventQueue.
        if (odt_id <= 253) { 
            addToQueue(new_message);
            return true;
        }
        return false;
    }
}
