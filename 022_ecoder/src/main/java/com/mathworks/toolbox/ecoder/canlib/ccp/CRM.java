/*
 * Reads a received CCP message as a command return message: byte 1 is the return code, byte 2 the
 * counter of the command being answered, and bytes 3 to 7 the data. CCPMaster.sendCRO waits on the
 * CRM queue, skips CRMs whose getCount differs from its own counter, and throws CRMException when
 * getCode is not 0. Byte 0 is never read here, because CRMQueue only queues messages whose byte 0
 * is 0xFF. A static table turns the return code into a name for toString and for the CRMException
 * message.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Command Return Message.
 */
public class CRM{

    /**
     * The wrapped message is stored as given, not copied; every accessor below reads it through
     * CCPMessage's index and copy methods.
     */
    private CCPMessage message;
    
    /**
     * Byte positions within the 8-byte message; DATA marks the first data byte, so data runs from
     * index 3 to index 7.
     */
    private static final int CODE = 1;
    private static final int COUNT = 2;
    private static final int DATA = 3;

    /**
     * Create a CRM from a CCP message.
     * @param message The CCP message.
     */
    public CRM(final CCPMessage message){
        this.message = message;
    }

    /**
     * Get the command return code.
     */
    public int getCode(){
        // Read unsigned, so the result is in 0..255; 0 is ACKNOWLEDGE, and sendCRO treats any
        // other value as an error.
        return message.getDataElementUnsigned(CODE);
    }

    /**
     * Get the command count, which corresponds to the count of the
     * command to which this is a response.
     */
    public int getCount(){
        // The unsigned read lets a counter byte of 0xFF compare as 255 with sendCRO's counter,
        // which wraps from 255 to 0, instead of as -1.
        return message.getDataElementUnsigned(COUNT);
    }

    
    /**
     * Get the data transmitted in this CRM.
     */
    public byte[] getData(){
        byte[] data = message.getData();
        // 8 - 3 = 5 bytes, taken from message indices 3 to 7; because getData already returns a
        // copy, the caller cannot change the stored message through the result.
        byte[] newData = new byte[CCPMessage.CCP_MESSAGE_LENGTH-DATA];
        System.arraycopy(data,DATA,newData,0,newData.length);
        return newData;
    }
    
    /**
     * Get the data transmitted in this CRM as unsigned integers.
     */
    public int[] getDataUnsigned(){
        // Same 3-to-7 window as getData, but each element is in 0..255.
        int[] data = message.getDataUnsigned();
        int[] newData = new int[CCPMessage.CCP_MESSAGE_LENGTH-DATA];
        System.arraycopy(data,DATA,newData,0,newData.length);
        return newData;
    }
    
    /**
     * Get a string of the contents of this CRM.
     */    
    @Override
    public String toString(){
      StringWriter sw = new StringWriter();
      PrintWriter out = new PrintWriter(sw);
      out.println("CRM :");
      // When getCodeString finds no name, this line prints "code = null(2)" for a return code of
      // 2.
      out.println("code = " + getCodeString() + "(" + getCode() + ")");
      out.println("count = " + getCount());
      out.print("data = ");
      int[] data = getDataUnsigned();
      for (int i=0; i < data.length; ++i) {
        out.print(" ");
        out.print(data[i]);
      }
      out.flush();
      return sw.toString();
    }
    
    public String getCodeString(){
        // Returns null for any code missing from the table, such as 0x02; the lookup works because
        // Integer keys compare by value.
        return (String)CommandReturnCodeNames.get(new Integer(getCode()));
    }
    
    
    /**
     * Filled once by the static block below; after that it is only read, through getCodeString.
     */
    private static final Hashtable CommandReturnCodeNames = new Hashtable();
    static{
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.ACKNOWLEDGE), "ACKNOWLEDGE");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.DAQ_PROC_OVERLOAD), "DAQ PROC OVERLOAD");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.COMMAND_PROC_BUSY), "COMMAND PROC BUSY");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.DAQ_PROC_BUSY), "DAQ PROC BUSY");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.INTERNAL_TIMEOUT), "INTERNAL TIMEOUT");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.KEY_REQUEST), "KEY REQUEST");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.SESSION_STATUS), "SESSION STATUS");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.COLD_START), "COLD START");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.CAL_DATA_INIT), "CAL DATA INIT");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.DAQ_LIST_INIT), "DAQ LIST INIT");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.CODE_UPDATE), "CODE UPDATE");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.UNKNOWN_COMMAND), "UNKNOWN COMMAND");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.COMMAND_SYNTAX), "COMMAND SYNTAX");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.PARAMETER_OUT_OF_RANGE), "PARAMETER OUT OF RANGE");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.ACCESS_DENIED), "ACCESS DENIED");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.OVERLOAD), "OVERLOAD");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.ACCESS_LOCKED), "ACCESS LOCKED");
        CommandReturnCodeNames.put(new Integer(CommandReturnCodes.RESOURCE_NOT_AVAILABLE), "RESOURCE NOT AVAILABLE");
    }
    
    /** Class containing the CCP CRM return codes. */
    public static class CommandReturnCodes{
        /**
         * Values are the unsigned byte read by getCode; only ACKNOWLEDGE (0) lets sendCRO return
         * normally.
         */
        public static final int ACKNOWLEDGE             = 0x00;
        public static final int DAQ_PROC_OVERLOAD       = 0x01;
        public static final int COMMAND_PROC_BUSY       = 0x10;
        public static final int DAQ_PROC_BUSY           = 0x11;
        public static final int INTERNAL_TIMEOUT        = 0x12;
        public static final int KEY_REQUEST             = 0x18;
        public static final int SESSION_STATUS          = 0x19;
        public static final int COLD_START              = 0x20;
        public static final int CAL_DATA_INIT           = 0x21;
        public static final int DAQ_LIST_INIT           = 0x22;
        public static final int CODE_UPDATE             = 0x23;
        public static final int UNKNOWN_COMMAND         = 0x30;
        public static final int COMMAND_SYNTAX          = 0x31;
        public static final int PARAMETER_OUT_OF_RANGE  = 0x32;
        public static final int ACCESS_DENIED           = 0x33;
        public static final int OVERLOAD                = 0x34;
        public static final int ACCESS_LOCKED           = 0x35;
        public static final int RESOURCE_NOT_AVAILABLE  = 0x36;
    }
    
}
