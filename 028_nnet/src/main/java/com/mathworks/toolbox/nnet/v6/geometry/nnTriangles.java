/*
 * Builds closed triangular GeneralPaths in three ways: from three corners, from a base point, an
 * apex and a distance, or from polar radii with angles in degrees.
 */
package com.mathworks.toolbox.nnet.v6.geometry;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class nnTriangles {
  public static GeneralPath newTriangle(
    final Point2D a,
    final Point2D b,
    final Point2D c)
  {
    GeneralPath p = new GeneralPath();
    p.moveTo((float) a.getX(),(float) a.getY());
    p.lineTo((float) b.getX(),(float) b.getY());
    p.lineTo((float) c.getX(),(float) c.getY());
    p.closePath();
    return p;
  }

  public static GeneralPath newTriangle(
    final Point2D base1,
    final Point2D apex,
    final double angle)
  {
    // The unit direction from base1 to apex is turned by rotateNeg90 and scaled by angle, so the
    // base spans 2*angle. For example, base1 (0,0), apex (10,0) and angle 3 give corners (0,3),
    // (10,0) and (0,-3).
    final Point2D offset =
      nnPoints.multiply(
        nnPoints.rotateNeg90(nnPoints.direction(base1,apex)),
        angle);
    return newTriangle(
      nnPoints.sum(base1,offset),
      apex,
      nnPoints.sum(base1,nnPoints.negate(offset)));
  }

  public static GeneralPath degreeTriangle(
    final double centerX,
    final double centerY,
    final double nearRad,
    final double farRad,
    final double centerAngle,
    final double theta)
  {
    // The near corner lies on the axis at nearRad from the centre, and the two far corners lie at
    // farRad, theta/2 degrees to either side; centerAngle 0 points the axis along -x.
    final double axisAngle = 180-centerAngle;
    final Point2D center = new Point2D.Double(centerX,centerY);
    return nnTriangles.newTriangle(
      nnPoints.sum(center,nnPoints.multiply(nnPoints.degreeAngleToPoint(axisAngle),nearRad)),
      nnPoints.sum(center,nnPoints.multiply(nnPoints.degreeAngleToPoint(axisAngle-theta/2),farRad)),
      nnPoints.sum(center,nnPoints.multiply(nnPoints.degreeAngleToPoint(axisAngle+theta/2),farRad))
    );
  }
}
