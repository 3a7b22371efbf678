/*
 * Builds the ellipse inscribed in a rectangle, copying its x, y, width and height.
 */
package com.mathworks.toolbox.nnet.v6.geometry;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class nnEllipses {
  public static final Ellipse2D newEllipse(final Rectangle2D rect) {
    return new Ellipse2D.Double(rect.getX(),rect.getY(),rect.getWidth(),rect.getHeight());
  }
}
