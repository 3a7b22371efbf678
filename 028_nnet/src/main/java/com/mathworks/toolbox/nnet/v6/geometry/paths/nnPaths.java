/*
 * Reads the first and last points of any Shape by walking its PathIterator, and returns null for a
 * shape with no segments.
 */
package com.mathworks.toolbox.nnet.v6.geometry.paths;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class nnPaths {
  public static final Point2D start(final Shape shape) {
    PathIterator pi = shape.getPathIterator(null);
    if (pi.isDone()) return null;
    double[] coords = new double[6];
    // The leading coordinate pair of the first segment is taken as the start, which is normally
    // its moveTo point.
    pi.currentSegment(coords);
    return new Point2D.Double(coords[0],coords[1]);
  }

  public static final Point2D end(final Shape shape) {
    PathIterator pi = shape.getPathIterator(null);

    Point2D firstPt = null;
    Point2D lastPt = null;

    double[] coords = new double[6];

    while (!pi.isDone()) {
      int segment = pi.currentSegment(coords);

      // firstPt is set once, from the shape's first segment, and a close sets the end back to that
      // point.
      if (firstPt == null) firstPt = new Point2D.Double(coords[0],coords[1]);
      if (segment == PathIterator.SEG_CLOSE) {
        lastPt = firstPt;
      } else if (segment == PathIterator.SEG_MOVETO) {
        lastPt = new Point2D.Double(coords[0],coords[1]);
      } else if (segment == PathIterator.SEG_LINETO) {
        lastPt = new Point2D.Double(coords[0],coords[1]);
      } else if (segment == PathIterator.SEG_QUADTO) {
        lastPt = new Point2D.Double(coords[2],coords[3]);
      } else if (segment == PathIterator.SEG_CUBICTO) {
        lastPt = new Point2D.Double(coords[4],coords[5]);
      }
      pi.next();
    }

    System.out.println("endPoint = " + lastPt);
    return lastPt;
  }

  public static final double[] lastSegment(final Shape shape) {
    return null;
  }
}
