/*
 * A straight segment between two points, with exact length and linear interpolation for positions
 * and clipping.
 */
package com.mathworks.toolbox.nnet.v6.geometry.paths;

import com.mathworks.toolbox.nnet.v6.geometry.nnInterval;
import com.mathworks.toolbox.nnet.v6.geometry.nnPoints;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class nnLine implements nnPath {
  public final Point2D start;
  public final Point2D end;

  public nnLine(
    final Point2D start,
    final Point2D end)
  {
    this.start = start;
    this.end = end;
  }

  public Point2D start() { return start; }
  public Point2D end() { return end; }
  public nnInterval xInterval() { return new nnInterval(start.getX(),end.getX()); }
  public nnInterval yInterval() { return new nnInterval(start.getY(),end.getY()); }

  public double length() {
    final double dx = end.getX()-start.getX();
    final double dy = end.getY()-start.getY();
    return Math.sqrt(dx*dx + dy*dy);
  }

  /**
   * There is no range check, so a percent outside [0, 1] extrapolates: 2.0 on (0,0)-(10,0) gives
   * (20,0).
   */
  public Point2D percentPosition(final double percent) {
    return nnPoints.sum(
      nnPoints.multiply(start,1.0-percent),
      nnPoints.multiply(end,percent)
    );
  }

  /**
   * A zero-length line divides by zero here and gives a non-finite percent.
   */
  public Point2D distancePosition(final double distance) {
    return percentPosition(distance/length());
  }

  /**
   * Returns the sub-line between the two distances: (0,0)-(10,0) clipped to 2..5 gives
   * (2,0)-(5,0).
   */
  public nnLine distanceClip(final double p1, final double p2) {
    return new nnLine(distancePosition(p1),distancePosition(p2));
  }

  public Point2D append(final GeneralPath path, final Point2D lastPt) {
    // moveTo is issued only when the previous point is absent or differs from start, so
    // consecutive lines chain into one subpath.
    if (lastPt == null || (!lastPt.equals(start)))
      path.moveTo((float) start.getX(),(float) start.getY());
    path.lineTo((float) end.getX(),(float) end.getY());
    return end;
  }
}
