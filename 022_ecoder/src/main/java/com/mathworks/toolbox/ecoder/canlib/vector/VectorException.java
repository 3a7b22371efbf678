/*
 * Unchecked exception carrying a library error code, an API error code, the failing call's name
 * and an error name, each exposed by a getter. The message is the name, a blank line, then the
 * codes. For example, name X, codes 3 and 0 and call f give "X\n\nError code (3 0 f)".
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

public class VectorException extends RuntimeException {
  private short library_error_code;
  private short vector_api_error_code;
  private String vector_api_call_name;
  private String error_name;

  public VectorException(short myLibraryErrorCode,
      short myVectorAPIErrorCode, String myVectorAPICallName,
      String myErrorName) {
    super(myErrorName + "\n\n" + "Error code (" + myLibraryErrorCode + " "
        + myVectorAPIErrorCode + " " + myVectorAPICallName + ")");
    library_error_code = myLibraryErrorCode;
    vector_api_error_code = myVectorAPIErrorCode;
    vector_api_call_name = myVectorAPICallName;
    error_name = myErrorName;
  }

  public short getLibraryErrorCode() {
    return library_error_code;
  }

  public short getVectorAPIErrorCode() {
    return vector_api_error_code;
  }

  public String getVectorAPICallName() {
    return vector_api_call_name;
  }

  public String getErrorName() {
    return error_name;
  }
}
