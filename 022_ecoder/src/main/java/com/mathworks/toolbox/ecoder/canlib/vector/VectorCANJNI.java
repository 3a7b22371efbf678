/*
 * Declares the native entry points of the CAN library and loads that library when the class is
 * first initialized. Frames, ports and channels cross as long handles: new_* calls return a
 * handle, *_method calls take it as the first argument, and delete_* calls free it. A handle must
 * not be used after its delete call. The parameterless get_* calls supply the constants that
 * VectorCAN publishes. The class is package-private, so other packages reach these calls only
 * through the public wrapper classes.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

class VectorCANJNI {
  static {
    // System.loadLibrary takes the bare name and maps it to a platform file name, for example
    // vector_can_library_exports.dll on Windows, then searches java.library.path for it.
    final String nameOfLibraryToLoad = "vector_can_library_exports";
    try {
      System.loadLibrary(nameOfLibraryToLoad);
    } catch (SecurityException se) {
      System.err
          .println("You security manager does not allow you to load "
              + nameOfLibraryToLoad + ". An exception was thrown. ");
    } catch (UnsatisfiedLinkError ule) {
      System.err
          .println("Error calling vector_can_library_exports.dll: Check that this DLL is on the system path.");
    }
  }

  public final static native int get_CAN_MESSAGE_STANDARD();

  public final static native int get_CAN_MESSAGE_EXTENDED();

  public final static native int get_LEN();

  /**
   * These accessors reach the fields of one CAN frame: the first argument is the frame handle from
   * new_CAN_FRAME. The identifier travels as a long and the payload as a short array.
   */
  public final static native void set_CAN_FRAME_LENGTH(long jarg1,
      int jarg2);

  public final static native int get_CAN_FRAME_LENGTH(long jarg1);

  public final static native void set_CAN_FRAME_RTR(long jarg1, int jarg2);

  public final static native int get_CAN_FRAME_RTR(long jarg1);

  public final static native void set_CAN_FRAME_type(long jarg1,
      int jarg2);

  public final static native int get_CAN_FRAME_type(long jarg1);

  public final static native void set_CAN_FRAME_ID(long jarg1, long jarg2);

  public final static native long get_CAN_FRAME_ID(long jarg1);

  public final static native void set_CAN_FRAME_DATA(long jarg1,
      short[] jarg2);

  public final static native short[] get_CAN_FRAME_DATA(long jarg1);

  /**
   * Returns a handle to newly allocated native memory that the Java heap does not track. Each call
   * needs a matching delete_CAN_FRAME.
   */
  public final static native long new_CAN_FRAME();

  public final static native void delete_CAN_FRAME(long jarg1);

  /**
   * These constructors take their settings and return a handle. VectorChannel treats a zero handle
   * from its create calls as failure and returns null.
   */
  public final static native long new_MasterPort(int jarg1, String jarg2);

  public final static native void delete_MasterPort(long jarg1);

  public final static native int MasterPort_isValid(long jarg1);

  public final static native void MasterPort_ShutdownPort(long jarg1);

  public final static native void MasterPort_sendData(long jarg1, long jarg2);

  public final static native String MasterPort_getID(long jarg1);

  public final static native long new_LegacyMasterPort(int jarg1,
      String jarg2);

  public final static native int LegacyMasterPort_getInitAccess(long jarg1);

  public final static native void delete_LegacyMasterPort(long jarg1);

  public final static native long new_ReadPort(long jarg1, long jarg2,
      int jarg3, long jarg4, int jarg5, String jarg6);

  public final static native void delete_ReadPort(long jarg1);

  public final static native int ReadPort_isValid(long jarg1);

  public final static native void ReadPort_ShutdownPort(long jarg1);

  public final static native int ReadPort_readData(long jarg1, long jarg2,
      long[] jarg3);

  public final static native String ReadPort_getID(long jarg1);

  public final static native long new_VectorChannel(int jarg1);

  public final static native void delete_VectorChannel(long jarg1);

  public final static native long VectorChannel_createMasterPort(
      long jarg1, String jarg2);

  /**
   * Each array arrives together with its element count in the following int.
   * VectorChannel.createReadPort supplies those lengths, with zero for an absent list.
   */
  public final static native long VectorChannel__createReadPort(
      long jarg1, long jarg2, long[] jarg3, int jarg4, long[] jarg5, int jarg6,
      String jarg7);

  public final static native int VectorChannel_getChannelParam(long jarg1);

  /**
   * These three calls take no handle, so they are not tied to any one channel object.
   */
  public final static native void VectorChannel_flushTransmitQueues();

  public final static native void VectorChannel_displayPorts();

  public final static native void VectorChannel_setVerbose(int jarg1);

  public final static native long new_LegacyVectorChannel(int jarg1);

  public final static native void LegacyVectorChannel_setBitTiming(
      long jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);

  public final static native long LegacyVectorChannel_createMasterPort(
      long jarg1, String jarg2);

  public final static native String LegacyVectorChannel_getChannelName(
      long jarg1);

  /**
   * Unlike the other channel calls, this one takes an int channel identifier instead of a handle,
   * so it needs no channel object.
   */
  public final static native String LegacyVectorChannel_getChannelNameFromID(
      int jarg1);

  public final static native void delete_LegacyVectorChannel(long jarg1);

  /**
   * VectorCAN's static field initializers call each of these once; no Java literal duplicates
   * these values.
   */
  public final static native int get_VIRTUAL_1();

  public final static native int get_VIRTUAL_2();

  public final static native int get_CANAC2PCI_1();

  public final static native int get_CANAC2PCI_2();

  public final static native int get_CANAC2_1();

  public final static native int get_CANAC2_2();

  public final static native int get_CANCARDX_1();

  public final static native int get_CANCARDX_2();

  public final static native int get_CANPARI();

  public final static native int get_CANCARDXL_1();

  public final static native int get_CANCARDXL_2();

  public final static native int get_END_OF_CHANNELS();

  public final static native String get_VIRTUAL_1_NAME();

  public final static native String get_VIRTUAL_2_NAME();

  public final static native String get_CANAC2PCI_1_NAME();

  public final static native String get_CANAC2PCI_2_NAME();

  public final static native String get_CANAC2_1_NAME();

  public final static native String get_CANAC2_2_NAME();

  public final static native String get_CANCARDX_1_NAME();

  public final static native String get_CANCARDX_2_NAME();

  public final static native String get_CANPARI_NAME();

  public final static native String get_CANCARDXL_1_NAME();

  public final static native String get_CANCARDXL_2_NAME();

  public final static native int get_LIBRARY_SUCCESS();

  public final static native int get_VECTOR_API_ERROR();

  public final static native int get_ID_STRING_NOT_IN_MAP();

  public final static native int get_VPORTHANDLE_NOT_IN_MAP();

  public final static native int get_SHUTDOWN_PORT_FAILURE();

  public final static native int get_CHANNEL_PARAM_OUT_OF_RANGE();

  public final static native int get_ID_STRING_ALREADY_IN_MAP();

  public final static native int get_BIT_TIMING_NOT_SET();

  public final static native int get_VPORTHANDLE_ALREADY_IN_MAP();

  public final static native int get_GDRIVERCONFIG_NOT_NULL();

  public final static native int get_GDRIVERCONFIG_IS_NULL();

  public final static native int get_DESIRED_BIT_TIMING_NOT_SET();

  public final static native int get_VCAND32_NOT_LOADED();

  public final static native int get_VCAND32_NOT_UNLOADED();

  public final static native int get_CHANNEL_NOT_AVAILABLE();

  public final static native int get_APPLICATION_CHANNEL_NOT_AVAILABLE();

  public final static native int get_BAD_GET_CHANNEL_INDEX();

  public final static native long SWIGLegacyMasterPortToMasterPort(
      long jarg1);

  public final static native long SWIGLegacyVectorChannelToVectorChannel(
      long jarg1);

}
