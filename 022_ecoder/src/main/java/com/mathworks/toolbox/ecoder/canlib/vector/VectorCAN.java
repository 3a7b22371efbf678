/*
 * Exposes the native CAN library's message types, frame length, channel identifiers and their
 * display names, and status and error codes as Java constants. Each value is read through
 * VectorCANJNI while this class is initialized. The first touch of any field here therefore also
 * runs VectorCANJNI's static block, which loads the native library. The Java values are whatever
 * that library reports.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * Each field is set by a method call, not a literal, so none is a compile-time constant. They
 * cannot serve as switch case labels, and they are not inlined into other classes. A rebuilt
 * native library can change them without recompiling callers.
 */
public class VectorCAN {
  public final static int CAN_MESSAGE_STANDARD = VectorCANJNI
      .get_CAN_MESSAGE_STANDARD();
  public final static int CAN_MESSAGE_EXTENDED = VectorCANJNI
      .get_CAN_MESSAGE_EXTENDED();
  public final static int LEN = VectorCANJNI.get_LEN();

  /**
   * Integer channel identifiers. Each one except END_OF_CHANNELS has a matching *_NAME string
   * below, which is also read from the native side.
   */
  public final static int VIRTUAL_1 = VectorCANJNI.get_VIRTUAL_1();
  public final static int VIRTUAL_2 = VectorCANJNI.get_VIRTUAL_2();
  public final static int CANAC2PCI_1 = VectorCANJNI.get_CANAC2PCI_1();
  public final static int CANAC2PCI_2 = VectorCANJNI.get_CANAC2PCI_2();
  public final static int CANAC2_1 = VectorCANJNI.get_CANAC2_1();
  public final static int CANAC2_2 = VectorCANJNI.get_CANAC2_2();
  public final static int CANCARDX_1 = VectorCANJNI.get_CANCARDX_1();
  public final static int CANCARDX_2 = VectorCANJNI.get_CANCARDX_2();
  public final static int CANPARI = VectorCANJNI.get_CANPARI();
  public final static int CANCARDXL_1 = VectorCANJNI.get_CANCARDXL_1();
  public final static int CANCARDXL_2 = VectorCANJNI.get_CANCARDXL_2();
  public final static int END_OF_CHANNELS = VectorCANJNI.get_END_OF_CHANNELS();

  public final static String VIRTUAL_1_NAME = VectorCANJNI.get_VIRTUAL_1_NAME();
  public final static String VIRTUAL_2_NAME = VectorCANJNI.get_VIRTUAL_2_NAME();
  public final static String CANAC2PCI_1_NAME = VectorCANJNI
      .get_CANAC2PCI_1_NAME();
  public final static String CANAC2PCI_2_NAME = VectorCANJNI
      .get_CANAC2PCI_2_NAME();
  public final static String CANAC2_1_NAME = VectorCANJNI.get_CANAC2_1_NAME();
  public final static String CANAC2_2_NAME = VectorCANJNI.get_CANAC2_2_NAME();
  public final static String CANCARDX_1_NAME = VectorCANJNI
      .get_CANCARDX_1_NAME();
  public final static String CANCARDX_2_NAME = VectorCANJNI
      .get_CANCARDX_2_NAME();
  public final static String CANPARI_NAME = VectorCANJNI.get_CANPARI_NAME();
  public final static String CANCARDXL_1_NAME = VectorCANJNI
      .get_CANCARDXL_1_NAME();
  public final static String CANCARDXL_2_NAME = VectorCANJNI
      .get_CANCARDXL_2_NAME();

  /**
   * LIBRARY_SUCCESS comes first, then the error codes. VectorException stores its library code as
   * a short, so passing one of these int values to its constructor needs an explicit cast. That
   * cast truncates any value outside the short range.
   */
  public final static int LIBRARY_SUCCESS = VectorCANJNI.get_LIBRARY_SUCCESS();
  public final static int VECTOR_API_ERROR = VectorCANJNI.get_VECTOR_API_ERROR();
  public final static int ID_STRING_NOT_IN_MAP = VectorCANJNI
      .get_ID_STRING_NOT_IN_MAP();
  public final static int VPORTHANDLE_NOT_IN_MAP = VectorCANJNI
      .get_VPORTHANDLE_NOT_IN_MAP();
  public final static int SHUTDOWN_PORT_FAILURE = VectorCANJNI
      .get_SHUTDOWN_PORT_FAILURE();
  public final static int CHANNEL_PARAM_OUT_OF_RANGE = VectorCANJNI
      .get_CHANNEL_PARAM_OUT_OF_RANGE();
  public final static int ID_STRING_ALREADY_IN_MAP = VectorCANJNI
      .get_ID_STRING_ALREADY_IN_MAP();
  public final static int BIT_TIMING_NOT_SET = VectorCANJNI
      .get_BIT_TIMING_NOT_SET();
  public final static int VPORTHANDLE_ALREADY_IN_MAP = VectorCANJNI
      .get_VPORTHANDLE_ALREADY_IN_MAP();
  public final static int GDRIVERCONFIG_NOT_NULL = VectorCANJNI
      .get_GDRIVERCONFIG_NOT_NULL();
  public final static int GDRIVERCONFIG_IS_NULL = VectorCANJNI
      .get_GDRIVERCONFIG_IS_NULL();
  public final static int DESIRED_BIT_TIMING_NOT_SET = VectorCANJNI
      .get_DESIRED_BIT_TIMING_NOT_SET();
  public final static int VCAND32_NOT_LOADED = VectorCANJNI
      .get_VCAND32_NOT_LOADED();
  public final static int VCAND32_NOT_UNLOADED = VectorCANJNI
      .get_VCAND32_NOT_UNLOADED();
  public final static int CHANNEL_NOT_AVAILABLE = VectorCANJNI
      .get_CHANNEL_NOT_AVAILABLE();
  public final static int APPLICATION_CHANNEL_NOT_AVAILABLE = VectorCANJNI
      .get_APPLICATION_CHANNEL_NOT_AVAILABLE();
  public final static int BAD_GET_CHANNEL_INDEX = VectorCANJNI
      .get_BAD_GET_CHANNEL_INDEX();
}
