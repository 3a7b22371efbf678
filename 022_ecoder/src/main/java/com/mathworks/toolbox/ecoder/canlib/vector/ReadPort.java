/*
 * Owning handle for a native receive port tied to a master port and filtered by lists of 11-bit
 * and 29-bit CAN ids. readData, isValid, ShutdownPort and getID forward its pointer to
 * VectorCANJNI, and delete frees it at most once.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class ReadPort {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ReadPort(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

	protected ReadPort() {
    this(0, false);
  }

	protected void finalize() {
    delete();
  }
  
  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      VectorCANJNI.delete_ReadPort(swigCPtr);
			swigCMemOwn = false;
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(ReadPort obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

    public String toString(){
        return "ReadPort : "+getID();
    }

    /**
     * Each id list is passed as a raw pointer plus its length, and a null list becomes pointer 0.
     */
    public ReadPort(MasterPort pHostMPort, SWIGTYPE_p_unsigned_int pCANId11Bits, int pCANListLen11Bits, SWIGTYPE_p_unsigned_int pCANId29Bits, int pCANListLen29Bits, String ID) {
    this(VectorCANJNI.new_ReadPort(MasterPort.getCPtr(pHostMPort), SWIGTYPE_p_unsigned_int.getCPtr(pCANId11Bits), pCANListLen11Bits, SWIGTYPE_p_unsigned_int.getCPtr(pCANId29Bits), pCANListLen29Bits, ID), true);

  }

    /** Returns the native validity status of the port */
    public int isValid() {
    return VectorCANJNI.ReadPort_isValid(swigCPtr);
  }

    /** Shuts down the port resources */
    public void ShutdownPort() {
    VectorCANJNI.ReadPort_ShutdownPort(swigCPtr);
  }

    /** Reads a frame */
    public int readData(CAN_FRAME pXLFrame, long[] pTimeStamp) {
    // The frame goes in by its native pointer and the timestamp as a Java array. The read-port
    // monitor treats a non-negative result as a received frame and ends its inner read loop on a
    // negative one.
    return VectorCANJNI.ReadPort_readData(swigCPtr, CAN_FRAME.getCPtr(pXLFrame), pTimeStamp);
  }

    /** Gets the identifier for the port */
    public String getID() {
      return VectorCANJNI.ReadPort_getID(swigCPtr);
    }

}
