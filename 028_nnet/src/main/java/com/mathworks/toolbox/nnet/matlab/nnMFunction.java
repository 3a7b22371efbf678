package com.mathworks.toolbox.nnet.matlab;

/**
 * This class is used to construct a handle
 * to one of several possible MATLAB script
 * or function files.
 */
public class nnMFunction
{
  /**
   * The MATLAB script or function file name this handle refers to.
   */
  public final String name;

  /**
   * Private, so the constants below are the only instances and can be compared by reference.
   */
  private nnMFunction(String name_)
  {
    name = name_;
  }

  public static final nnMFunction NNJAVA = new nnMFunction("nnjava");
  public static final nnMFunction TRAIN_TOOL = new nnMFunction("nntraintool");
  public static final nnMFunction NFTOOL = new nnMFunction("nftool");
  public static final nnMFunction NPRTOOL = new nnMFunction("nprtool");
  public static final nnMFunction NCTOOL = new nnMFunction("nctool");
  public static final nnMFunction NFTOOL_V51 = new nnMFunction("nftool_v51");
}
