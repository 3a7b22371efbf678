/*
 * Holds a layer's settings as nnVariable fields that nnLayer's images read directly. The defaults
 * are a PURELIN transfer, a NETSUM net input, no bias, no delays and size 1.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.modules.nnModule;
import com.mathworks.toolbox.nnet.v6.modules.nnNetInputFunction;
import com.mathworks.toolbox.nnet.v6.modules.nnTransferFunction;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

/**
 * LayerProperties contains configuration properties for a 
 * nnLayer object.
 */

public class nnLayerProperties
{
  public final nnVariable<String> title  = new nnVariable<String>("");
  public final nnVariable<nnModule> transferFunction =
    new nnVariable<nnModule>(nnTransferFunction.PURELIN);
  public final nnVariable<nnModule> netInputFunction =
    new nnVariable<nnModule>(nnNetInputFunction.NETSUM);
  public final nnVariable<Boolean> hasBias  = new nnVariable<Boolean>(false);
  public final nnVariable<Boolean> hasDelays  = new nnVariable<Boolean>(false);
  /**
   * nnLayer tests this value with nnTransforms.isNull to choose its red "?" size label.
   */
  public final nnVariable<Integer> size  = new nnVariable<Integer>(1);
}
