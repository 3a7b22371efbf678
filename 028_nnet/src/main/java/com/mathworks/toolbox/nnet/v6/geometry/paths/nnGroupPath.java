/*
 * A path made of child segments in order, either given as a list or built by walking a
 * PathIterator into lines and quadratic and cubic Beziers. Length is the sum of the child lengths.
 * Position and clipping queries subtract child lengths from the distance until one child covers
 * it. append passes each child the end point of the one before it.
 */
package com.mathworks.toolbox.nnet.v6.geometry.paths;

import com.mathworks.toolbox.nnet.v6.geometry.nnInterval;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Vector;

public class nnGroupPath implements nnPath {
  public final Vector<nnPath> childPaths;

  public nnGroupPath(final Vector<nnPath> childPaths) {
    this.childPaths = childPaths;
  }

  public nnGroupPath(final PathIterator pi) {
    childPaths = new Vector<nnPath>();
    Point2D firstPt = new Point2D.Double(0.0,0.0);
    Point2D lastPt = firstPt;

    // Six slots hold the largest segment, a cubic with two control points and an end point.
    double[] coords = new double[6];

    while (!pi.isDone()) {
      int segment = pi.currentSegment(coords);

      if (firstPt == null) firstPt = new Point2D.Double(coords[0],coords[1]);
      // A close adds a straight child back to the first point of the current subpath; a moveTo
      // adds no child, so a gap between subpaths has no segment and no length.
      if (segment == PathIterator.SEG_CLOSE) {
        childPaths.add(new nnLine(lastPt,firstPt));
        lastPt = firstPt;
      } else if (segment == PathIterator.SEG_MOVETO) {
        firstPt = lastPt = new Point2D.Double(coords[0],coords[1]);
      } else if (segment == PathIterator.SEG_LINETO) {
        Point2D endPt = new Point2D.Double(coords[0],coords[1]);
        childPaths.add(new nnLine(lastPt,endPt));
        lastPt = endPt;
      } else if (segment == PathIterator.SEG_QUADTO) {
        Point2D c = new Point2D.Double(coords[0],coords[1]);
        Point2D endPt = new Point2D.Double(coords[2],coords[3]);
        childPaths.add(new nnBezier2(lastPt,c,endPt));
        lastPt = endPt;
      } else if (segment == PathIterator.SEG_CUBICTO) {
        Point2D c1 = new Point2D.Double(coords[0],coords[1]);
        Point2D c2 = new Point2D.Double(coords[2],coords[3]);
        Point2D endPt = new Point2D.Double(coords[4],coords[5]);
        childPaths.add(new nnBezier3(lastPt,c1,c2,endPt));
        lastPt = endPt;
      }
      pi.next();
    }
  }

  /**
   * Both throw on an empty child list, from Vector.get(0) and lastElement.
   */
  public Point2D start() { return childPaths.get(0).start(); }
  public Point2D end() { return childPaths.lastElement().end(); }
  public nnInterval xInterval() { return new nnInterval(start().getX(),end().getX()); }
  public nnInterval yInterval() { return new nnInterval(start().getY(),end().getY()); }

  public double length() {
    double l = 0;
    for (int i=0; i < childPaths.size(); i++) {
      l += childPaths.get(i).length();
    }
    return l;
  }

  public Point2D percentPosition(final double percent) {
    if (percent < 0)   throw new Error("Percent is less than 0");
    if (percent > 1.0) throw new Error("Percent is greater than 1");
    return distancePosition(percent*length());
  }

  public Point2D distancePosition(double distance) {
    for (int i=0; i < childPaths.size(); i++) {
      final double segmentLength = childPaths.get(i).length();
      // A distance equal to a child's length resolves inside that child. With child lengths 10 and
      // 20, distance 25 skips the first child, leaving 15 for the second; a distance beyond the
      // total returns null.
      if (segmentLength >= distance) {
        return childPaths.get(i).distancePosition(distance);
      }
      distance -= segmentLength;
    }
    return null;
  }

  public nnPath distanceClip(double p1, double p2) {
    // The first loop finds the child holding p1 and shifts p1 and p2 into that child's local
    // distances; the second loop carries on from there to find p2. With lengths 10, 20 and 30 and
    // a clip of 5..45, s1 is 0 and s2 is 2. The result is child 0 clipped to 5..10, child 1 whole,
    // and child 2 clipped to 0..15.
    int s1 = 0;
    for (; s1 < childPaths.size(); s1++) {
      final double segmentLength = childPaths.get(s1).length();
      if ((segmentLength > p1)
        || (segmentLength == p1 && s1 < childPaths.size()-1))
      {
        break;
      }
      p1 -= segmentLength;
      p2 -= segmentLength;
    }
    int s2 = s1;
    for (; s2 < childPaths.size(); s2++) {
      final double segmentLength = childPaths.get(s2).length();
      if (segmentLength >= p2) {
        break;
      }
      p2 -= segmentLength;
    }
    if (s1==s2) {
      return childPaths.get(s1).distanceClip(p1,p2);
    } else {
      Vector<nnPath> pathsVector = new Vector<nnPath>();
      nnPath startSegment = childPaths.get(s1);
      pathsVector.add(startSegment.distanceClip(p1,startSegment.length()));
      for (int si = s1+1; si < s2; si++) {
        pathsVector.add(childPaths.get(si));
      }
      nnPath endSegment = childPaths.get(s2).distanceClip(0,p2);
      pathsVector.add(endSegment);
      return new nnGroupPath(pathsVector);
    }
  }

  public Point2D append(final GeneralPath path, Point2D lastPt) {
    for (int i=0; i < childPaths.size(); i++) {
      lastPt = childPaths.get(i).append(path,lastPt);
    }
    return lastPt;
  }
}
