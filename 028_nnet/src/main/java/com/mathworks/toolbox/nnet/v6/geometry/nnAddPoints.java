/*
 * A read-only dynamic point equal to the sum of two other dynamic points, recomputed on every get;
 * for example, (1,2) and (3,4) give (4,6).
 */
package com.mathworks.toolbox.nnet.v6.geometry;

import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.geom.Point2D;

public class nnAddPoints implements nnDynamic<Point2D> {
  public final nnDynamic<Point2D> aDynamic;
  public final nnDynamic<Point2D> bDynamic;

  public nnAddPoints(
    final nnDynamic<Point2D> aDynamic,
    final nnDynamic<Point2D> bDynamic)
  {
    this.aDynamic = aDynamic;
    this.bDynamic = bDynamic;
  }

  public void retire() {}

  public Point2D get() {
    Point2D a = aDynamic.get();
    Point2D b = bDynamic.get();
    return new Point2D.Double(a.getX()+b.getX(),a.getY()+b.getY());
  }
  /**
   * Setting throws an Error, because the value only follows its two inputs.
   */
  public void set(Point2D v) { throw new Error("Attempt to change functionally set value"); }
  public void addWatcher(nnChangeWatcher w) {}
  public void removeWatcher(nnChangeWatcher w) {}
}
