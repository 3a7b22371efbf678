package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * This class holds byte data for a CCP message.
 * All CCP messages are of fixed length, which is captured in the class as
 * CCP_MESSAGE_LENGTH. Currently this has the value 8, so it is worth using
 * the appropriate class constants to access the majority of the values.
 */
 
public class CCPMessage{

    /**
     * Demonstrates copying: the constructor copies its array, so setting data[2] afterwards leaves
     * both mess and crm printing the original bytes.
     */
    public static void main(String[] args){
        byte[] data = new byte[CCP_MESSAGE_LENGTH];
        data[0] = 99;
        data[1] = 100;
        data[2] = 101;
        CCPMessage mess = new CCPMessage(data);
        CRM crm = new CRM(mess);
        System.out.println(mess);
        System.out.println(crm);
        int[] untouched = mess.getDataUnsigned();
        data[2] = (byte)40;
        System.out.println(mess);
        System.out.println(crm);
        for(int i=0; i<CCP_MESSAGE_LENGTH; i++){
            System.out.println((untouched[i]) + " ");
        }
    }
            
        

    
    /** The number of bytes in a CCP message. */
    public static final short CCP_MESSAGE_LENGTH = 8;
    
    // The data for this message.
    private byte[] data;

    /**
     * Creates a CCP message from a byte array.
     * @param data The byte data, which should be an array of size CCP_MESSAGE_LENGTH.
     */
    public CCPMessage(final byte[] data){
      // setData checks the length and copies, so the caller may reuse its array afterwards.
      setData( data );
    }

    /** Creates a CCP message from an array of integers. This method makes a copy of the
     * integer array data into bytes.
     * @param data The integer data
     */
    public CCPMessage(final int[] data){
      // Each int keeps only its low 8 bits, so 300 is stored as 44. The length is checked after
      // the conversion.
      byte[] tmp = new byte[data.length];
      for(int i=0; i < data.length; ++i){
        tmp[i] = (byte)data[i];
      }
      checkSize( tmp );
      this.data = tmp;
    }
    
    /** Creates a CCP message from an array of shorts. This method makes a copy of the
     * short data into bytes.
     * @param data The short data
     */
    public CCPMessage(final short[] data){
      // Shorts are converted the same way, so 256 is stored as 0.
      byte[] tmp = new byte[data.length];
      for(int i=0; i < data.length; ++i){
        tmp[i] = (byte)data[i];
      }
      checkSize( tmp );
      this.data = tmp;
    }
    
    /**
     * Check that the input array is of the required size.
     * @param data The input array.
     */
    private void checkSize(byte[] data){
        // Any length other than 8 is rejected, whether shorter or longer.
        if (data.length!=CCP_MESSAGE_LENGTH){
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Sets the data for this message.
     * @param data The new data for this message. Should be an array of size CCP_MESSAGE_LENGTH.
     */
    public void setData(final byte[] data){
        checkSize( data );
        // A fresh array is used, so later edits to the caller's array never reach this message.
        this.data = new byte[CCP_MESSAGE_LENGTH];
        for(int i=0; i < this.data.length; ++i){
          this.data[i] = data[i];
        }
    }

    
    /**
     * Gets the data for this message.
     * @return The data for this message. This is an array of size CCP_MESSAGE_LENGTH.
     */
    public byte[] getData(){
        // Returns a copy; changing it does not change the message.
        byte[] buf = new byte[data.length];
        System.arraycopy(data,0,buf,0,data.length);
        return (buf);
    }

    /**
     * Gets element <code>index</code> of the data for this message.
     * @param index The index of the element to return.
     * @return The data element at <code>index</code>.
     */    
    public byte getDataElement(final int index){
        return (data[index]);
    }

    /**
     * Get the data for this message as unsigned integers. Each element
     * is in the range 0..255.
     * @return The data for this message. This is an array of size CCP_MESSAGE_LENGTH.
     */
    public int[] getDataUnsigned(){
        int[] dataElements = new int[data.length];
        for(int i=0; i < data.length; ++i){
            // Masking turns a byte of -1 into 255.
            dataElements[i] = data[i]&0xff;
        }
        return dataElements;
    }

    /**
     * Get element <code>index</code> of the data for this message as an unsigned integer.
     * Each element is in the range 0..255.
     * @param index The index of the element to return.
     * @return The data element at <code>index</code>.
     */
    public int getDataElementUnsigned(final int index){
        return data[index]&0xff;
    }

    
    @Override
    public String toString(){
        // Values are unsigned, and each is followed by a space, e.g. "255 0 1 0 0 0 0 0 ".
        String s = "";
        int[] data = getDataUnsigned();
        for(int i=0; i<data.length; ++i){
            s += data[i] + " ";
        }
        return s;
    }
}
