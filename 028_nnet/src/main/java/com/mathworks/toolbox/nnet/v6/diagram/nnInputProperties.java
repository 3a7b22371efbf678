package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

/**
 * InputProperties contains configuration properties for a 
 * nnInput object.
 */

public class nnInputProperties
{
  public final nnVariable<String> title  = new nnVariable<String>("");
  /**
   * Starts at 1 and is the value shown by the input's size label.
   */
  public final nnVariable<Integer> size  = new nnVariable<Integer>(1);
}
