// Stand-in for the maker's Swing extension MGridLayout: a grid layout of rows and columns with gaps, filled
// row by row as GridLayout fills it. Without flags all cells have one size and share the container, as in
// GridLayout. The flag 0x10000 gives each column the width of its widest cell and 0x20000 gives each row the
// height of its tallest cell, from the left and the top, the room left over staying empty. The weights of the
// longer constructor (0 and none, from every caller) give no column or row that room either.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class MGridLayout extends java.awt.GridLayout {
    private static final int OWN_WIDTHS = 0x10000;
    private static final int OWN_HEIGHTS = 0x20000;
    private final int fFlags;

    public MGridLayout(int rows, int columns) {
        this(rows, columns, 0, 0, 0);
    }

    public MGridLayout(int rows, int columns, int hgap, int vgap, int flags) {
        super(rows, columns, hgap, vgap);
        fFlags = flags;
    }

    public MGridLayout(int rows, int columns, int hgap, int vgap, int flags, Float weight, float[] weights) {
        this(rows, columns, hgap, vgap, flags);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int[][] cells = cells(parent, true);
            int[] widths = fit(cells[0], parent.getWidth() - in.left - in.right, getHgap(), (fFlags & OWN_WIDTHS) != 0);
            int[] heights = fit(cells[1], parent.getHeight() - in.top - in.bottom, getVgap(), (fFlags & OWN_HEIGHTS) != 0);
            for (int i = 0, y = in.top; i < heights.length; y += heights[i++] + getVgap()) {
                for (int j = 0, x = in.left; j < widths.length; x += widths[j++] + getHgap()) {
                    if (i * widths.length + j < parent.getComponentCount()) {
                        parent.getComponent(i * widths.length + j).setBounds(x, y, widths[j], heights[i]);
                    }
                }
            }
        }
    }

    /** The size of each column (cells[0]) and of each row (cells[1]): that of its largest cell. */
    private int[][] cells(Container parent, boolean preferred) {
        int n = parent.getComponentCount();
        int rows = getRows() > 0 ? getRows() : (n + getColumns() - 1) / getColumns();
        int columns = getRows() > 0 ? (n + getRows() - 1) / getRows() : getColumns();
        int[][] cells = {new int[columns], new int[rows]};
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            cells[0][i % columns] = Math.max(cells[0][i % columns], d.width);
            cells[1][i / columns] = Math.max(cells[1][i / columns], d.height);
        }
        return cells;
    }

    /** The sizes given: their own, or all one size that shares the room as GridLayout shares it. */
    private static int[] fit(int[] sizes, int room, int gap, boolean own) {
        int[] fitted = sizes.clone();
        if (!own && sizes.length > 0) {
            java.util.Arrays.fill(fitted, (room - gap * (sizes.length - 1)) / sizes.length);
        }
        return fitted;
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int[][] cells = cells(parent, preferred);
            Insets in = parent.getInsets();
            return new Dimension(in.left + in.right + total(cells[0], getHgap(), (fFlags & OWN_WIDTHS) != 0),
                                 in.top + in.bottom + total(cells[1], getVgap(), (fFlags & OWN_HEIGHTS) != 0));
        }
    }

    /** Their sum where they keep their own sizes, else as many times the largest; with the gaps between. */
    private static int total(int[] sizes, int gap, boolean own) {
        int sum = 0;
        int max = 0;
        for (int s : sizes) {
            sum += s;
            max = Math.max(max, s);
        }
        return (own ? sum : max * sizes.length) + gap * Math.max(0, sizes.length - 1);
    }
}
