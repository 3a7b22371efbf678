package com.mathworks.toolbox.nnet.matlab;

import com.mathworks.toolbox.nnet.nntool.NNManager;
import com.mathworks.toolbox.nnet.nntool.NNTool;
import com.mathworks.toolbox.nnet.v6.diagram.nnNetwork;
import com.mathworks.toolbox.nnet.v6.gui.tools.nntraintool.nnTrainTool;
import com.mathworks.toolbox.nnet.v6.gui.tools.view.nnView;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nctool.NCTool;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nftool.NFTool;
import com.mathworks.toolbox.nnet.v6.gui.wizards.nprtool.NPRTool;
import com.mathworks.toolbox.nnet.v6.modules.nnTransferFunction;

/**
 * This is the interface used by
 * MATLAB to access the Java part
 * of Neural Network Toolbox.
 * It includes methods for getting the tools,
 * transfer functions, network diagrams and views,
 * and creating errors that
 * can be thrown back into MATLAB.
 */
public final class nnTools
{
  /**
   * Passes the arguments straight through and returns their result unchanged.
   */
  public static boolean initialize(String ver, String help, boolean trial)
  {
    return NNMatlabInfo.initialize(ver, help, trial);
  }


  public static NFTool getNFTool()
  {
    return NFTool.getInstance();
  }


  public static NPRTool getNPRTool()
  {
    return NPRTool.getInstance();
  }


  public static NCTool getNCTool()
  {
    return NCTool.getInstance();
  }


  public static nnTrainTool getNNTrainTool()
  {
    return nnTrainTool.getInstance();
  }


  public static NNManager getNNTool()
  {
    return NNTool.getInstance();
  }


  public static nnNetwork newDiagram()
  {
    return nnNetwork.newInstance();
  }


  public static nnView newView(nnNetwork diagram)
  {
    return nnView.newInstance(diagram);
  }


  /**
   * Only builds the error object; nothing is thrown here, so the caller decides how to raise it.
   */
  public static nnMatlabError newError(String message)
  {
    return new nnMatlabError(message);
  }


  public static nnTransferFunction getTransferFunction(String name)
  {
    return nnTransferFunction.get(name);
  }


  /**
   * Same as nnMatlabUtils.newStringArray: elements start as null and a negative rows throws.
   */
  public static String[] newStringArray(int rows)
  {
    return new String[rows];
  }


  /**
   * Same as nnMatlabUtils.newDoubleArray: boxed Doubles that start as null, not 0.0.
   */
  public static Double[] newDoubleArray(int rows)
  {
    return new Double[rows];
  }
}
