package com.mathworks.toolbox.nnet.v6.geometry;

public class nnIntervals {
  /**
   * Returns (end - start) / 2; for [10, 30] this is 10.
   */
  public static double center(nnInterval interval) { return (interval.end - interval.start)/2.0; }
}
