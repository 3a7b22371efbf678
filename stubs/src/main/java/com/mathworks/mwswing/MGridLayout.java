// Stand-in for the maker's Swing extension MGridLayout: a grid layout of rows and columns with gaps.
// The alignment flags and the weights of the other constructors are not used here.
package com.mathworks.mwswing;

public class MGridLayout extends java.awt.GridLayout {
    public MGridLayout(int rows, int columns) {
        super(rows, columns);
    }

    public MGridLayout(int rows, int columns, int hgap, int vgap, int flags) {
        super(rows, columns, hgap, vgap);
    }

    public MGridLayout(int rows, int columns, int hgap, int vgap, int flags, Float weight, float[] weights) {
        super(rows, columns, hgap, vgap);
    }
}
