/*
 * Static rectangle helpers that scale, translate, centre, move to the origin, extract axis
 * intervals, take union bounds and pad, each returning new Rectangle2D.Double, Point2D or
 * nnInterval values.
 */
package com.mathworks.toolbox.nnet.v6.geometry;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class nnRectangles {
  /**
   * Scales the origin as well as the size, which means scaling about (0,0): (10,10,5,5) with mag 2
   * gives (20,20,10,10).
   */
  public static Rectangle2D scale(final Rectangle2D rect, final double mag) {
    return new Rectangle2D.Double(
      rect.getX()*mag,
      rect.getY()*mag,
      rect.getWidth()*mag,
      rect.getHeight()*mag
    );
  }

  public static Rectangle2D translate(final Rectangle2D rect, final Point2D offset) {
    // A null rectangle passes through as null.
    if (rect==null) return null;
    return new Rectangle2D.Double(
      rect.getX() + offset.getX(),
      rect.getY() + offset.getY(),
      rect.getWidth(),
      rect.getHeight()
    );
  }

  public static Point2D center(final Rectangle2D rect) {
    return new Point2D.Double(
      rect.getX() + rect.getWidth()/2.0,
      rect.getY() + rect.getHeight()/2.0
    );
  }

  public static Rectangle2D alignMinXY(final Rectangle2D rect) {
    return new Rectangle2D.Double(
      0,0,
      rect.getWidth(),
      rect.getHeight()
    );
  }

  public static nnInterval xInterval(final Rectangle2D rect) {
    return new nnInterval(rect.getX(), rect.getX() + rect.getWidth());
  }

  public static nnInterval yInterval(final Rectangle2D rect) {
    return new nnInterval(rect.getY(), rect.getY() + rect.getHeight());
  }

  /**
   * Returns the smallest rectangle covering both inputs. If one input is null the other comes back
   * unchanged, and two nulls give null. For (0,0,10,10) and (5,-5,10,10) the result is
   * (0,-5,15,15).
   */
  public static Rectangle2D outerBounds(final Rectangle2D rect1, final Rectangle2D rect2)
  {
    if (rect1==null) return rect2;
    if (rect2==null) return rect1;
    final double rect1X1 = rect1.getX();
    final double rect1X2 = rect1X1 + rect1.getWidth();
    final double rect1Y1 = rect1.getY();
    final double rect1Y2 = rect1Y1 + rect1.getHeight();
    final double rect2X1 = rect2.getX();
    final double rect2X2 = rect2X1 + rect2.getWidth();
    final double rect2Y1 = rect2.getY();
    final double rect2Y2 = rect2Y1 + rect2.getHeight();

    final double resultX1 = rect1X1 < rect2X1 ? rect1X1 : rect2X1;
    final double resultY1 = rect1Y1 < rect2Y1 ? rect1Y1 : rect2Y1;
    final double resultX2 = rect1X2 > rect2X2 ? rect1X2 : rect2X2;
    final double resultY2 = rect1Y2 > rect2Y2 ? rect1Y2 : rect2Y2;
    return new Rectangle2D.Double(
      resultX1, resultY1, resultX2-resultX1, resultY2-resultY1);
  }

  /**
   * Pads every side by border and treats null as an empty rectangle at the origin: (0,0,10,10)
   * with border 5 gives (-5,-5,20,20), and a negative border shrinks the rectangle.
   */
  public static Rectangle2D extendBorder(final Rectangle2D rect, final double border) {
    Rectangle2D nonNullRect =
      rect == null
        ? new Rectangle2D.Double(0.0,0.0,0.0,0.0)
        : rect;
    return new Rectangle2D.Double(
      nonNullRect.getX()-border,
      nonNullRect.getY()-border,
      nonNullRect.getWidth()+2.0*border,
      nonNullRect.getHeight()+2.0*border);
  }
}
