// Stand-in for the maker's Swing extension MJScrollBar: a plain JScrollBar.
package com.mathworks.mwswing;

import javax.swing.JScrollBar;

public class MJScrollBar extends JScrollBar {
    public MJScrollBar() {
        super();
    }

    public MJScrollBar(int orientation) {
        super(orientation);
    }
}
