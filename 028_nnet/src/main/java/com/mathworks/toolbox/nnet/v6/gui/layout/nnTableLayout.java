/*
 * Lays out a container's children in a fixed rows-by-cols grid, row by row in the order they were
 * added. cellSizes computes each column's width and each row's height as the largest child in it.
 * layoutSize sums these sizes with the gaps and insets for the preferred and minimum sizes.
 * layoutContainer places the children at their preferred cell sizes, whatever the container's
 * actual size.
 */
package com.mathworks.toolbox.nnet.v6.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Arranges components in rows and columns, filled row by row. Each column is as wide as its
 * widest component and each row as tall as its tallest, and every component fills its cell.
 */
public class nnTableLayout implements LayoutManager
{
	private final int rows;
	private final int cols;
	private final int hGap;
	private final int vGap;

	public nnTableLayout(int rows, int cols, int hGap, int vGap)
	{
		this.rows = rows;
		this.cols = cols;
		this.hGap = hGap;
		this.vGap = vGap;
	}

	/**
	 * These are no-ops because a child's cell comes only from its index in the container.
	 */
	public void addLayoutComponent(String name, Component component) {}

	public void removeLayoutComponent(Component component) {}

	/**
	 * Returns {column widths, row heights}. Child i goes to column i % cols and row i / cols; with
	 * 3 columns, child 4 is at row 1, column 1. Children beyond rows * cols are never sized. When
	 * rows or cols is zero, count is 0 and the loop never divides by zero.
	 */
	private int[][] cellSizes(Container parent, boolean minimum)
	{
		int[] widths = new int[cols];
		int[] heights = new int[rows];
		int count = Math.min(parent.getComponentCount(), rows * cols);
		for (int i = 0; i < count; i++)
		{
			Component c = parent.getComponent(i);
			Dimension size = minimum ? c.getMinimumSize() : c.getPreferredSize();
			widths[i % cols] = Math.max(widths[i % cols], size.width);
			heights[i / cols] = Math.max(heights[i / cols], size.height);
		}
		return new int[][] { widths, heights };
	}

	private Dimension layoutSize(Container parent, boolean minimum)
	{
		synchronized (parent.getTreeLock())
		{
			int[][] sizes = cellSizes(parent, minimum);
			Insets insets = parent.getInsets();
			// The Math.max keeps a zero column count from giving a negative gap. Example: widths
			// 50 and 80 with hGap 5 and no insets give 50 + 80 + 5 = 135.
			int width = insets.left + insets.right + Math.max(0, cols - 1) * hGap;
			int height = insets.top + insets.bottom + Math.max(0, rows - 1) * vGap;
			for (int w : sizes[0]) width += w;
			for (int h : sizes[1]) height += h;
			return new Dimension(width, height);
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			// Preferred sizes are used, not the container's size, so extra space is left empty at
			// the right and bottom, and too little space crops the children.
			int[][] sizes = cellSizes(parent, false);
			Insets insets = parent.getInsets();
			int count = Math.min(parent.getComponentCount(), rows * cols);
			int y = insets.top;
			for (int row = 0; row < rows; row++)
			{
				int x = insets.left;
				for (int col = 0; col < cols; col++)
				{
					int i = row * cols + col;
					if (i < count)
						parent.getComponent(i).setBounds(x, y, sizes[0][col], sizes[1][row]);
					// Empty cells still take their column width and gap, so a short last row keeps
					// the grid aligned.
					x += sizes[0][col] + hGap;
				}
				y += sizes[1][row] + vGap;
			}
		}
	}
}
