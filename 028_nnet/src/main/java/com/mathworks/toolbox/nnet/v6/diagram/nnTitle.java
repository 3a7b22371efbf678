/*
 * Draws a text label with a soft drop shadow. The text is added once in translucent black, shifted
 * 1.5 units right and down, and then in solid black at the origin. The String constructor wraps
 * the text in a constant.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnLayerImage;
import com.mathworks.toolbox.nnet.v6.image.nnOffsetImage;
import com.mathworks.toolbox.nnet.v6.image.nnStringImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Color;
import java.awt.geom.Point2D;

public final class nnTitle extends nnLayerImage
{
  /**
   * An alpha of 32 out of 255 makes the shadow about 13% opaque.
   */
  private static final Color shadowColor = new Color(0,0,0,32);
  private static final nnConstant<Point2D> shadowOffset = new nnConstant(new Point2D.Double(1.5,1.5));
  
  public nnTitle(nnDynamic<String> title)
  {
    addImage(new nnOffsetImage(new nnStringImage(title,nnDiagramStyle.FONT,shadowColor),shadowOffset));
    addImage(new nnStringImage(title,nnDiagramStyle.FONT,Color.BLACK));
  }
  
  public nnTitle(String title)
  {
    this(new nnConstant<String>(title));
  }
}
