/*
 * An immutable start and end pair; start is not required to be below end.
 */
package com.mathworks.toolbox.nnet.v6.geometry;

public class nnInterval {
  public final double start;
  public final double end;
  public nnInterval(
    final double start,
    final double end)
  {
    this.start = start;
    this.end = end;
  }
}
