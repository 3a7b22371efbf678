/*
 * Draws a block sized to its number of incoming sources, with the transfer function's picture
 * painted after the block. Both the function and the count are read on each call.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;
import com.mathworks.toolbox.nnet.v6.modules.nnModule;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class nnTransfer extends nnPrimitiveImage
{
  private final nnDynamic<nnModule> transferFunction;
  private final nnDynamic<Integer> numSources;
  
  public nnTransfer(nnDynamic<nnModule> transferFunction, nnDynamic<Integer> numSources)
  {
    this.transferFunction = transferFunction;
    this.numSources = numSources;
  }
  
  public Rectangle2D getBounds()
  {
    int size = numSources.get().intValue();
    // Zero sources are treated as one. For n sources the block is 40 wide and spans y from -20n+5
    // to 20n-5; for example, n=2 gives y from -35 to 35.
    if (size == 0) size = 1;
    
    return new Rectangle2D.Double(-20,-size*20 + 5,40,(size*40)-10);
  }

  public void paint(Graphics2D g)
  {
    nnDiagramStyle.drawBlock(g,getBounds(),nnDiagramStyle.BLOCK_COLOR);
    transferFunction.get().paint(g);
  }
}
