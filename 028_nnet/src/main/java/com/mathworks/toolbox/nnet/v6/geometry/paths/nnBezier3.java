/*
 * A cubic Bezier segment with two control points. It is evaluated with the Bernstein form and
 * added to a GeneralPath with curveTo, chaining from the previous point the same way the line and
 * quadratic segments do.
 */
package com.mathworks.toolbox.nnet.v6.geometry.paths;

import com.mathworks.toolbox.nnet.v6.geometry.nnInterval;
import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class nnBezier3 implements nnPath {
  public final Point2D start;
  public final Point2D control1;
  public final Point2D control2;
  public final Point2D end;

  public nnBezier3(
    final Point2D start,
    final Point2D control1,
    final Point2D control2,
    final Point2D end)
  {
    this.start = start;
    this.control1 = control1;
    this.control2 = control2;
    this.end = end;
  }

  public Point2D start() { return start; }
  public Point2D end() { return end; }
  public nnInterval xInterval() { return new nnInterval(start.getX(),end.getX()); }
  public nnInterval yInterval() { return new nnInterval(start.getY(),end.getY()); }

  /**
   * Sums the three legs of the control polygon start, control1, control2, end; for (0,0), (1,1),
   * (2,1), (3,0) this is about 1.414 + 1 + 1.414 = 3.83.
   */
  public double length() {
    return
      nnPoints.length(nnPoints.subtract(control1,start)) +
      nnPoints.length(nnPoints.subtract(control2,control1)) +
      nnPoints.length(nnPoints.subtract(end,control2));
  }

  /**
   * At 0.5 the weights are 1/8, 3/8, 3/8 and 1/8; values outside [0, 1] throw an Error.
   */
  public Point2D percentPosition(final double percent) {
    if (percent < 0)   throw new Error("Percent is less than 0");
    if (percent > 1.0) throw new Error("Percent is greater than 1");
    return nnPoints.sum(
      nnPoints.multiply(start,cube(1.0-percent)),
      nnPoints.multiply(control1,3.0*percent*square(1.0-percent)),
      nnPoints.multiply(control2,3.0*square(percent)*(1.0-percent)),
      nnPoints.multiply(end,cube(percent))
    );
  }

  /**
   * Divides the distance by the control-polygon length, so a distance above length() gives a
   * percent over 1, which throws.
   */
  public Point2D distancePosition(final double distance) {
    return percentPosition(distance/length());
  }

  public nnLine distanceClip(final double p1, final double p2) {
    throw new Error("Unimplemented");
  }

  public Point2D append(final GeneralPath path, final Point2D lastPt) {
    if (lastPt == null || (!lastPt.equals(start)))
      path.moveTo((float) start.getX(),(float) start.getY());
    path.curveTo(
      (float) control1.getX(), (float) control1.getY(),
      (float) control2.getX(), (float) control2.getY(),
      (float) end.getX(), (float) end.getY()
    );
    return end;
  }

  private static double square(double v) { return v*v; }
  private static double cube(double v) { return v*v*v; }
}
