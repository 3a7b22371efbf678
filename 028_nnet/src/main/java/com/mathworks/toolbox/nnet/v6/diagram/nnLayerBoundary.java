/*
 * Paints a layer's background from a dynamic shape and reads the shape again on every call, so
 * later layout changes appear. The fill is translucent white. The outline is a 2-pixel translucent
 * black stroke drawn by nnDiagramStyle.drawExtrudedLine.
 */
package com.mathworks.toolbox.nnet.v6.diagram;

import com.mathworks.toolbox.nnet.v6.image.nnPrimitiveImage;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * LayerBoundary draws a shape for the boundary of a layer.
 */

public class nnLayerBoundary extends nnPrimitiveImage
{
  private final nnDynamic<Shape> shape;

  public nnLayerBoundary(nnDynamic<Shape> shp)
  {
    shape = shp;
  }

  public Shape getShape() { return shape.get(); }

  public Rectangle2D getBounds()
  {
    Rectangle2D r = shape.get().getBounds();
    double px = r.getX();
    double py = r.getY();
    double pw = r.getWidth();
    double ph = r.getHeight();
    // Width and height grow by 4 while x and y stay put, so the box extends only to the right and
    // downward.
    pw += 4;
    ph += 4;
    return new Rectangle2D.Double(px,py,pw,ph);
  }

  public void paint(Graphics2D g)
  {
    Shape s = shape.get();
    g.setColor(new Color(255,255,255,92));
    g.fill(s);
    g.setColor(new Color(0,0,0,64));
    g.setStroke(new BasicStroke(2.0f));
    nnDiagramStyle.drawExtrudedLine(g,s);
  }
}
