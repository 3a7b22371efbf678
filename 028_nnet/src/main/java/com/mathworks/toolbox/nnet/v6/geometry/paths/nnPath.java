/*
 * The segment contract for lines, Beziers and groups: endpoints, axis intervals, length, points by
 * fraction or distance, clipping by distance, and appending to a GeneralPath while passing along
 * the last point drawn.
 */
package com.mathworks.toolbox.nnet.v6.geometry.paths;

import com.mathworks.toolbox.nnet.v6.geometry.nnInterval;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public interface nnPath {
  public Point2D start();
  public Point2D end();
  public nnInterval xInterval();
  public nnInterval yInterval();
  public double length();
  public Point2D percentPosition(final double percent);
  public Point2D distancePosition(final double positionDistance);
  public nnPath distanceClip(final double start, final double end);
  public Point2D append(final GeneralPath path, Point2D lastPt);
}
