/*
 * VectorChannel variant that keeps its own native pointer beside the converted one passed to the
 * parent. Bit timing, master port creation and channel name lookups forward that pointer to
 * VectorCANJNI.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class LegacyVectorChannel extends VectorChannel {
  private long swigCPtr;

  protected LegacyVectorChannel(long cPtr, boolean cMemoryOwn) {
    super(VectorCANJNI.SWIGLegacyVectorChannelToVectorChannel(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }


  protected LegacyVectorChannel() {
    this(0, false);
  }

	protected void finalize() {
    delete();
  }
  
	public void delete() {
    // Freeing happens only when this wrapper owns the native channel, and the flag is cleared
    // before super.delete runs.
    if (swigCPtr != 0 && swigCMemOwn) {
			VectorCANJNI.delete_LegacyVectorChannel(swigCPtr);
			swigCMemOwn = false;
      super.delete();
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(LegacyVectorChannel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

    public String toString(){
        return "VectorChannel : "+getChannelName();
    }

  public LegacyVectorChannel(int ID) {
    this(VectorCANJNI.new_LegacyVectorChannel(ID), true);
  }

  public void setBitTiming(int pPresc, int tSeg1, int tSeg2, int pPropSeg, int pSAM) {
    VectorCANJNI.LegacyVectorChannel_setBitTiming(swigCPtr, pPresc, tSeg1, tSeg2, pPropSeg, pSAM);
  }

  @Override
  public MasterPort createMasterPort(String portID){
    // A zero native handle yields null instead of a wrapper; otherwise the returned MasterPort
    // owns the handle and frees it on delete.
    long mPort = VectorCANJNI.LegacyVectorChannel_createMasterPort(swigCPtr, portID);
    return mPort == 0 ? null : new MasterPort(mPort, true);
  }

  public String getChannelName() {
    return VectorCANJNI.LegacyVectorChannel_getChannelName(swigCPtr);
  }

  public static String getChannelNameFromID(int portID){
    return VectorCANJNI.LegacyVectorChannel_getChannelNameFromID(portID);
  }

}
