/*
 * Draws the current module's own picture inside fixed 24-by-24 bounds centred on the origin. The
 * module is read on every paint, so changing it changes the symbol without rebuilding the image.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;
import com.mathworks.toolbox.nnet.v6.modules.nnModule;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class nnSymbol extends nnPrimitiveImage
{
  private static final Rectangle2D bounds = new Rectangle2D.Double(-12,-12,24,24);
  
  private final nnDynamic<nnModule> module;
  
  public nnSymbol(nnDynamic<nnModule> module)
  {
    this.module = module;
  }
  
  public Rectangle2D getBounds()
  {
    return bounds;
  }
  
  public void paint(Graphics2D g)
  {
    module.get().paint(g);
  }
}
