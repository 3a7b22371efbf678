/*
 * Java handle over a native CAN frame record, held as a raw pointer that every field accessor
 * forwards to VectorCANJNI. The public no-argument constructor allocates a native frame and owns
 * it. delete, also run from finalize, frees it at most once and then zeroes the pointer, so later
 * accessor calls pass 0. createStd and createXtd return a frame with id and type set and length
 * zero. The setDATA overloads convert their array to shorts and set length and data together.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class CAN_FRAME {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * The cMemoryOwn flag decides whether delete frees the native frame; a wrapper built with false
   * never frees it.
   */
  protected CAN_FRAME(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }


	protected void finalize() {
    delete();
  }
  
  public void delete() {
    // Clearing the ownership flag before zeroing the pointer makes a second delete, such as
    // finalize after an explicit call, do nothing.
    if (swigCPtr != 0 && swigCMemOwn) {
      VectorCANJNI.delete_CAN_FRAME(swigCPtr);
			swigCMemOwn = false;
    }
    swigCPtr = 0;
  }

  /**
   * Native calls receive pointer 0 for a null frame.
   */
  protected static long getCPtr(CAN_FRAME obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

    public String toString(){
        String retVal="";
        short[] data = getDATA();
        retVal+=data[0];
        for(int i=1;i<data.length;i++){
            retVal+=", "+data[i];
        }
        return "CAN_FRAME : length = "+getLENGTH()+
               " : id = "+getID()+" : data = { "+retVal+" } : type = "+getType();
    }

    public static CAN_FRAME createXtd(int id){
        CAN_FRAME retVal = new CAN_FRAME();
        retVal.setID(id);
        retVal.setType(VectorCAN.CAN_MESSAGE_EXTENDED);
        // Length starts at 0, so the frame carries no payload until a setDATA overload sets data
        // and length together.
        retVal.setLENGTH(0);
        return retVal;
    }

    public static CAN_FRAME createStd(int id){
        CAN_FRAME retVal = new CAN_FRAME();
        retVal.setID(id);
        retVal.setType(VectorCAN.CAN_MESSAGE_STANDARD);
        retVal.setLENGTH(0);
        return retVal;
    }

	/**
	 * Each int is narrowed with a plain cast, keeping only its low 16 bits; the length comes from
	 * the array length and is set before the data.
	 */
	public void setDATA(int[] newData){
		short[] justData = new short[newData.length];

		for(int i=0;i<newData.length;i++){
			justData[i] = (short) newData[i];
		}

		setLENGTH(newData.length);
		setDATA(justData);
	}

	public void setDATA(char[] newData){
		short[] justData = new short[newData.length];

		for(int i=0;i<newData.length;i++){
			justData[i] = (short) newData[i];
		}

		setLENGTH(newData.length);
		setDATA(justData);
	}

	public void setDATA(byte[] newData){
		short[] justData = new short[newData.length];

		for(int i=0;i<newData.length;i++){
			// Masking with 0xFF keeps each byte unsigned: byte -1 becomes 255, not -1.
			justData[i] = (short)(newData[i] & 0xFF);
		}

		setLENGTH(newData.length);
		setDATA(justData);
	}

  public void setLENGTH(int LENGTH) {
    VectorCANJNI.set_CAN_FRAME_LENGTH(swigCPtr, LENGTH);
  }

  public int getLENGTH() {
    return VectorCANJNI.get_CAN_FRAME_LENGTH(swigCPtr);
  }

  public void setRTR(int RTR) {
    VectorCANJNI.set_CAN_FRAME_RTR(swigCPtr, RTR);
  }

  public int getRTR() {
    return VectorCANJNI.get_CAN_FRAME_RTR(swigCPtr);
  }

  public void setType(int type) {
    VectorCANJNI.set_CAN_FRAME_type(swigCPtr, type);
  }

  public int getType() {
    return VectorCANJNI.get_CAN_FRAME_type(swigCPtr);
  }

  public void setID(long iD) {
    VectorCANJNI.set_CAN_FRAME_ID(swigCPtr, iD);
  }

  public long getID() {
    return VectorCANJNI.get_CAN_FRAME_ID(swigCPtr);
  }

  public void setDATA(short[] DATA) {
    VectorCANJNI.set_CAN_FRAME_DATA(swigCPtr, DATA);
  }

  public short[] getDATA() {
    return VectorCANJNI.get_CAN_FRAME_DATA(swigCPtr);
  }

  public CAN_FRAME() {
    this(VectorCANJNI.new_CAN_FRAME(), true);
  }

}
