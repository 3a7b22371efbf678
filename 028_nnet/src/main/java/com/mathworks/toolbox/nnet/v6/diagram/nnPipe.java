/*
 * Draws a connection line in pipe style from a shape that may change. Bounds and painting both
 * read the shape when called, so a new shape shows on the next paint; the Shape constructor wraps
 * a fixed shape in a constant.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;
import com.mathworks.toolbox.nnet.v6.variables.nnConstant;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class nnPipe extends nnPrimitiveImage
{
  private final nnDynamic<Shape> shape;
  
  public nnPipe(nnDynamic<Shape> shape)
  {
    this.shape = shape;
  }

  public nnPipe(Shape shape)
  {
    this(new nnConstant(shape));
  }

  public Rectangle2D getBounds()
  {
    return shape.get().getBounds();
  }
  
  public void paint(Graphics2D g)
  {
    nnDiagramStyle.drawPipe(g,shape.get());
  }
}
