package com.mathworks.toolbox.nnet.v6.geometry;

public class nnIntervals {
  /**
   * Returns the midpoint (start + end) / 2; for [10, 30] this is 20.
   */
  public static double center(nnInterval interval) { return (interval.start + interval.end)/2.0; }
}
