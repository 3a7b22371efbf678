/*
 * Static helpers on Point2D vectors: turning angles into unit vectors, scaling, sums, lengths,
 * normalising and quarter turns, each returning a new Point2D.Double.
 */
package com.mathworks.toolbox.nnet.v6.geometry;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public class nnPoints {
  public static Point2D newPoint(final Dimension d) {
    return new Point2D.Double(d.getWidth(),d.getHeight());
  }
  public static Point2D radianAngleToPoint(final double angle) {
    return new Point2D.Double(Math.cos(angle),Math.sin(angle));
  }
  public static Point2D degreeAngleToPoint(final double angle) {
    return radianAngleToPoint(angle/180*Math.PI);
  }
  /**
   * Takes a fraction of a full turn, so 0.5 gives PI and the point (-1,0).
   */
  public static Point2D fractionAngleToPoint(final double angle) {
    return radianAngleToPoint(angle*2*Math.PI);
  }
  /**
   * Takes a percent of a full turn: 0.02*angle*PI equals angle/100 * 2PI, so 25 gives PI/2 and the
   * point (0,1).
   */
  public static Point2D percentAngleToPoint(final double angle) {
    return radianAngleToPoint(0.02*angle*Math.PI);
  }
  public static Point2D multiply(Point2D source, final double scalar) {
    return new Point2D.Double(
      source.getX()*scalar,
      source.getY()*scalar);
  }
  public static Point2D divide(Point2D source, final double divisor) {
    return new Point2D.Double(
      source.getX()/divisor,
      source.getY()/divisor);
  }
  public static Point2D subtract(Point2D p1, Point2D p2) {
    return new Point2D.Double(
      p1.getX()-p2.getX(),
      p1.getY()-p2.getY());
  }
  public static Point2D negate(Point2D source) {
    return new Point2D.Double(
      -source.getX(),
      -source.getY());
  }
  /**
   * Returns null as soon as any argument is null; with no arguments it returns (0,0).
   */
  public static Point2D sum(Point2D ... points) {
    double x = 0.0;
    double y = 0.0;
    for (int i=0; i < points.length; i++) {
      if (points[i]==null) return null;
      x += points[i].getX();
      y += points[i].getY();
    }
    return new Point2D.Double(x,y);
  }
  public static double length(Point2D p) {
    double x = p.getX();
    double y = p.getY();
    return Math.sqrt(x*x+y*y);
  }
  /**
   * A zero vector divides 0 by 0 and gives NaN coordinates.
   */
  public static Point2D normalize(Point2D p) {
    return divide(p,length(p));
  }
  public static Point2D direction(Point2D start, Point2D end) {
    return normalize(subtract(end,start));
  }
  public static Point2D transpose(Point2D source) {
    return new Point2D.Double(source.getY(),source.getX());
  }
  /**
   * Maps (x,y) to (-y,x), so (1,0) becomes (0,1); rotatePos90 below maps (1,0) to (0,-1).
   */
  public static Point2D rotateNeg90(Point2D source) {
    return new Point2D.Double(-source.getY(),source.getX());
  }
  public static Point2D rotatePos90(Point2D source) {
    return new Point2D.Double(source.getY(),-source.getX());
  }
}
