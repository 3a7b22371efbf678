// Stand-in for the maker's older toolkit border layout.
package com.mathworks.mwt;

import java.awt.BorderLayout;

public class MWBorderLayout extends BorderLayout {
    public MWBorderLayout() {
        super();
    }

    public MWBorderLayout(int hgap, int vgap) {
        super(hgap, vgap);
    }
}
