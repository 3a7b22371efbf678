/*
 * Draws a weight as a 30-by-30 block centred on the origin, with a symbol added after it. The
 * symbol reads weightFunction, which starts as DOTPROD, on each paint.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.modules.nnModule;
import com.mathworks.toolbox.nnet.v6.modules.nnWeightFunction;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.geom.Rectangle2D;

public class nnWeight extends nnLayerImage
{
  private final nnVariable<nnModule> weightFunction = new nnVariable(nnWeightFunction.DOTPROD);

  public nnWeight()
  {
    addImage(new nnBlock(new nnConstant(new Rectangle2D.Double(-15,-15,30,30)),nnDiagramStyle.BLOCK_COLOR));
    addImage(new nnSymbol(weightFunction));
  }
}
