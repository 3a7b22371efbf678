/*
 * A quadratic Bezier segment from start to end, bent by one control point. It is evaluated with
 * the Bernstein form and added to a GeneralPath with quadTo.
 */
package com.mathworks.toolbox.nnet.v6.geometry.paths;

import com.mathworks.toolbox.nnet.v6.geometry.nnInterval;
import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class nnBezier2 implements nnPath {
  public final Point2D start;
  public final Point2D control;
  public final Point2D end;

  public nnBezier2(
    final Point2D start,
    final Point2D control,
    final Point2D end)
  {
    this.start = start;
    this.control = control;
    this.end = end;
  }

  public Point2D start() { return start; }
  public Point2D end() { return end; }
  /**
   * The intervals use only the two endpoints and leave out the control point.
   */
  public nnInterval xInterval() { return new nnInterval(start.getX(),end.getX()); }
  public nnInterval yInterval() { return new nnInterval(start.getY(),end.getY()); }
  public double length() { throw new Error("Unimplemented"); }

  /**
   * percent must lie in [0, 1] or an Error is thrown; at 0.5 the point is 0.25*start + 0.5*control
   * + 0.25*end.
   */
  public Point2D percentPosition(final double percent) {
    if (percent < 0)   throw new Error("Percent is less than 0");
    if (percent > 1.0) throw new Error("Percent is greater than 1");
    return nnPoints.sum(
      nnPoints.multiply(start,square(1.0-percent)),
      nnPoints.multiply(control,2.0*percent*(1.0-percent)),
      nnPoints.multiply(end,square(percent))
    );
  }

  public Point2D distancePosition(final double distance) {
    return percentPosition(distance/length());
  }

  public nnLine distanceClip(final double p1, final double p2) {
    throw new Error("Unimplemented");
  }

  public Point2D append(final GeneralPath path, final Point2D lastPt) {
    // moveTo is issued only when there is no previous point or that point differs from start, so
    // segments that meet end to start join into one subpath; coordinates are narrowed to float.
    if (lastPt == null || (!lastPt.equals(start)))
      path.moveTo((float) start.getX(),(float) start.getY());
    path.quadTo(
      (float) control.getX(), (float) control.getY(),
      (float) end.getX(), (float) end.getY()
    );
    return end;
  }

  private static double square(double v) { return v*v; }
}
