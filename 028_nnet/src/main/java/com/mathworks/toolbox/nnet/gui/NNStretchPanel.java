/*
 * An empty panel whose minimum and preferred size are 0x0 and whose maximum is unbounded, so
 * layouts give it only leftover room; NNLayout places it in CENTER to pin components to an edge.
 */
package com.mathworks.toolbox.nnet.gui;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;

public final class NNStretchPanel extends MJPanel {
  
  private static final Dimension MIN_SIZE = new Dimension(0,0);
  private static final Dimension MAX_SIZE = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  
  @Override public Dimension getMinimumSize() { return MIN_SIZE; }
  @Override public Dimension getMaximumSize() { return MAX_SIZE; }
  @Override public Dimension getPreferredSize() { return MIN_SIZE; }
  
}
