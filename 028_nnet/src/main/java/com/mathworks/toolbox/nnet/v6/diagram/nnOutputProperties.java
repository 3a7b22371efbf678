/*
 * Holds an output's title, empty by default, and its size, 1 by default, as variables.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

public class nnOutputProperties
{
  public final nnVariable<String> title = new nnVariable<String>("");
  public final nnVariable<Integer> size = new nnVariable<Integer>(1);
}
