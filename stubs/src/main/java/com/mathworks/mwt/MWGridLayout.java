// Stand-in for the maker's older toolkit grid layout: rows and columns with gaps and the same alignment flags as
// the Swing extension's grid layout (0x20000: each row as tall as its tallest cell), which lays it out.
package com.mathworks.mwt;

import com.mathworks.mwswing.MGridLayout;

public class MWGridLayout extends MGridLayout {
    public MWGridLayout(int rows, int columns, int hgap, int vgap, int flags) {
        super(rows, columns, hgap, vgap, flags);
    }
}
