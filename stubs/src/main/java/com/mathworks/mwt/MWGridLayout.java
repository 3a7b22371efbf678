// Stand-in for the maker's older toolkit grid layout: rows and columns with gaps; the alignment flags are not
// used here.
package com.mathworks.mwt;

import java.awt.GridLayout;

public class MWGridLayout extends GridLayout {
    public MWGridLayout(int rows, int columns, int hgap, int vgap, int flags) {
        super(rows, columns, hgap, vgap);
    }
}
