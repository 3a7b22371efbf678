/*
 * Owning handle for a native transmit port. Constructing it with an access mode and id allocates
 * the native port, and sendData, isValid, ShutdownPort and getID forward the pointer to
 * VectorCANJNI. delete, or finalize, frees it at most once.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class MasterPort {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected MasterPort(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

	/**
	 * Creates an empty wrapper with no native object and no ownership, so delete only zeroes the
	 * pointer.
	 */
	protected MasterPort() {
    this(0, false);
  }

	protected void finalize() {
    delete();
  }
  
  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      VectorCANJNI.delete_MasterPort(swigCPtr);
			swigCMemOwn = false;
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(MasterPort obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

    public String toString(){
        return "MasterPort : "+getID();
    }

    /** Creates an MasterPort Object */
  public MasterPort(int accessMode, String ID) {
    this(VectorCANJNI.new_MasterPort(accessMode, ID), true);
  }

    /** Returns the native validity status of the port */
    public int isValid() {
    return VectorCANJNI.MasterPort_isValid(swigCPtr);
  }

    /** Shuts down the port resources */
    public void ShutdownPort() {
    VectorCANJNI.MasterPort_ShutdownPort(swigCPtr);
  }

    /** Sends data */
    public void sendData(CAN_FRAME pXLFrame) {
    // A null frame is passed to native code as pointer 0.
    VectorCANJNI.MasterPort_sendData(swigCPtr, CAN_FRAME.getCPtr(pXLFrame));
  }

    /** Gets the identifier for the port */
    public String getID() {
      return VectorCANJNI.MasterPort_getID(swigCPtr);
    }

}
