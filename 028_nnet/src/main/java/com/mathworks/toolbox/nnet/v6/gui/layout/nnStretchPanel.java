package com.mathworks.toolbox.nnet.v6.gui.layout;

import java.awt.Dimension;

import javax.swing.JPanel;

// A special JPanel which when added to most JPanels using a BoxLayout
// will stretch out along the box axis while the other components like
// JTextFields just stay their normal heights.

public final class nnStretchPanel extends JPanel
{

	// Attributes
	
	private static final Dimension MIN_SIZE = new Dimension(0, 0);
	/**
	 * These shared instances are returned directly by every panel, so callers must not modify
	 * them.
	 */
	private static final Dimension MAX_SIZE = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	

	// Constructor
	
	public nnStretchPanel()
	{
	}

	
	// JComponent Screen Size Overrides

	public Dimension getMinimumSize() { return MIN_SIZE; }
	/**
	 * Zero preferred size and an unbounded maximum let a box layout give this panel all spare
	 * space.
	 */
	public Dimension getMaximumSize() { return MAX_SIZE; }
	public Dimension getPreferredSize() { return MIN_SIZE; }

}
