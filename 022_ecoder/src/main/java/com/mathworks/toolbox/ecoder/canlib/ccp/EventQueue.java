package com.mathworks.toolbox.ecoder.canlib.ccp;

class EventQueue extends AbstractReceiveQueue {

    /**
     * The EVENT id is in the first byte of the CCP message.
     */
    public boolean addMessage(CCPMessage new_message) {
        // Only first byte 0xfe (254) is an EVENT. DAQQueue accepts 0 to 253, so the two never
        // claim the same message.
        if (new_message.getDataElementUnsigned(0) == 0xfe) {
            addToQueue(new_message);
            return true;
        }
        return false;
    }
}
