/*
 * A small round signal marker with fixed 10-by-10 bounds centred on its origin, painted as an
 * ellipse filling those bounds in the round signal-block style.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.geometry.nnEllipses;
import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class nnNode extends nnPrimitiveImage
{
  public Rectangle2D getBounds()
  {
    return new Rectangle2D.Double(-5,-5,10,10);
  }
  
  public void paint(Graphics2D g)
  {
    nnDiagramStyle.paintRoundSignalBlock(g,nnEllipses.newEllipse(getBounds()));
  }
}
