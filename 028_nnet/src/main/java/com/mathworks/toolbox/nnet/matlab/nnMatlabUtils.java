package com.mathworks.toolbox.nnet.matlab;

/**
 * This class provides array creation
 * helpers for MATLAB.
 */
public final class nnMatlabUtils
{
  /**
   * Elements start as null. A negative rows throws NegativeArraySizeException.
   */
  public static String[] newStringArray(int rows)
  {
    return new String[rows];
  }

  public static Double[] newDoubleArray(int rows)
  {
    return new Double[rows];
  }
}
