/*
 * Wraps one native channel behind a long handle, created from an int channel parameter. It hands
 * out MasterPort and ReadPort wrappers for the native ports the channel creates. The swigCMemOwn
 * flag decides whether delete frees the native channel. Because delete also zeroes the handle, a
 * repeat call, including the one from finalize, frees nothing twice.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class VectorChannel {
  /**
   * Address of the native channel, or 0 once deleted or when wrapping nothing.
   */
  private long swigCPtr;

  protected boolean swigCMemOwn;

  protected VectorChannel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected VectorChannel() {
    this(0, false);
  }

  protected void finalize() {
    delete();
  }

  public void delete() {
    // Only an owning wrapper frees the native object; a wrapper built with cMemoryOwn false just
    // drops the handle.
    if (swigCPtr != 0 && swigCMemOwn) {
      VectorCANJNI.delete_VectorChannel(swigCPtr);
      swigCMemOwn = false;
    }
    swigCPtr = 0;
  }

  protected static long getCPtr(VectorChannel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public ReadPort createReadPort(MasterPort myMasterPort,
      long[] myMsgArbitrationIds, long[] myRegisterList, String myID) {
    // null arrays are passed to the native side as empty arrays
    long[] new_myMsgArbitrationIds;
    long[] new_myRegisterList;
    if (myMsgArbitrationIds == null)
      new_myMsgArbitrationIds = new long[0];
    else
      new_myMsgArbitrationIds = myMsgArbitrationIds;
    if (myRegisterList == null)
      new_myRegisterList = new long[0];
    else
      new_myRegisterList = myRegisterList;
    // Each array travels with its length. For example, ids {0x100, 0x200} and a null register list
    // send counts 2 and 0.
    return _createReadPort(myMasterPort, new_myMsgArbitrationIds,
        new_myMsgArbitrationIds == null ? 0
            : new_myMsgArbitrationIds.length, new_myRegisterList,
        new_myRegisterList == null ? 0 : new_myRegisterList.length,
        myID);
  }

  public String toString() {
    return "VectorChannel : " + getChannelParam();
  }

  public VectorChannel(int myChannelParam) {
    this(VectorCANJNI.new_VectorChannel(myChannelParam), true);
  }

  public MasterPort createMasterPort(String myID) {
    long cPtr = VectorCANJNI.VectorChannel_createMasterPort(swigCPtr,
        myID);
    // A zero handle from the native call becomes null, so callers must check the result. A
    // non-zero handle is wrapped with the ownership flag set.
    return (cPtr == 0) ? null : new MasterPort(cPtr, true);
  }

  protected ReadPort _createReadPort(MasterPort myMasterPort,
      long[] myMsgArbitrationIds, int myReferenceSize,
      long[] myRegisterList, int myRegisterListSize, String myID) {
    long cPtr = VectorCANJNI.VectorChannel__createReadPort(swigCPtr,
        MasterPort.getCPtr(myMasterPort),
        myMsgArbitrationIds, myReferenceSize, myRegisterList,
        myRegisterListSize, myID);
    return (cPtr == 0) ? null : new ReadPort(cPtr, true);
  }

  public int getChannelParam() {
    return VectorCANJNI.VectorChannel_getChannelParam(swigCPtr);
  }

  public static void flushTransmitQueues() {
    VectorCANJNI.VectorChannel_flushTransmitQueues();
  }

  public static void displayPorts() {
    VectorCANJNI.VectorChannel_displayPorts();
  }

  public static void setVerbose(int verboseLevel) {
    VectorCANJNI.VectorChannel_setVerbose(verboseLevel);
  }

}
