package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A simple data type representing a CCP message of the DAQ variety.
 */
public class DAQ {
    
    private CCPMessage message;
    private static final int ODT_ID = 0;
    /**
     * The payload starts right after the ODT ID, which sits in byte 0.
     */
    private static final int DATA = 1;
    
    
    /**
     * Construct a DAQ from a CCPMessage.
     */
    public DAQ(CCPMessage message) {
        this.message = message;
    }
    
    
    /**
     * Get the ODT ID out of the DAQ message.
     */
    public int getODT_ID() {
        return message.getDataElementUnsigned(ODT_ID);
    }
    
    /**
     * Get the data alone from the DAQ message.
     */
    public byte[] getData() {
        byte[] data = message.getData();
        // Copies bytes 1 to 7. The message data must hold at least 8 bytes, or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] packet = new byte[7];
        System.arraycopy(data, DATA, packet, 0, packet.length);
        return packet;
    }
    
    /**
     * Get the data alone from the DAQ message.
     */
    public int[] getDataUnsigned() {
        int[] data = message.getDataUnsigned();
        // Same 7-byte slice as getData, but as values 0 to 255 instead of signed bytes.
        int[] packet = new int[7];
        System.arraycopy(data, DATA, packet, 0, packet.length);
        return packet;        
    }
    
    
    /**
     * Return a nice printable representation of this DAQ.
     */
    public String toString() {
        // Output is "DAQ :", the ODT ID line, then the seven payload values on one line with no
        // trailing newline.
        StringWriter message_sw = new StringWriter();
        PrintWriter message_pw = new PrintWriter(message_sw);
        
        message_pw.println("DAQ :");
        message_pw.println("ODT ID = " + getODT_ID());
        message_pw.print("data = ");
        int[] data = getDataUnsigned();
        for (int i=0; i<data.length; i++) {
            message_pw.print(" ");
            message_pw.print(data[i]);
        }
        message_pw.flush();
        return message_sw.toString();
    }
    
    
}
