/*
 * MasterPort variant that keeps its own native pointer, while the parent receives a pointer
 * converted by VectorCANJNI and the same ownership flag.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class LegacyMasterPort extends MasterPort {
  private long swigCPtr;

  protected LegacyMasterPort(long cPtr, boolean cMemoryOwn) {
    super(VectorCANJNI.SWIGLegacyMasterPortToMasterPort(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }


  protected LegacyMasterPort() {
    this(0, false);
  }

	protected void finalize() {
    delete();
  }
  
	/**
	 * The native object is freed here, and the shared ownership flag is cleared first, so the
	 * following super.delete only zeroes the parent's pointer instead of freeing again.
	 */
	public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
			VectorCANJNI.delete_LegacyMasterPort(swigCPtr);
			swigCMemOwn = false;
      super.delete();
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(LegacyMasterPort obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

    public String toString(){
        return "MasterPort : "+getID();
    }

  public LegacyMasterPort(int accessMode, String ID){
    this(VectorCANJNI.new_LegacyMasterPort(accessMode,ID), true);
  }

    /** Returns the accessMode the port was inited with */
    public int getInitAccess() {
    return VectorCANJNI.LegacyMasterPort_getInitAccess(swigCPtr);
  }

}
