// Stand-in for the maker's later desktop framework: a frame of its desktop. The built desktop is the older framework
// (com.mathworks.mwswing.desk), so none is made here.
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJFrame;

public class DTFrame extends MJFrame {
    private final Desktop fDesktop;

    protected DTFrame(Desktop desktop) {
        fDesktop = desktop;
    }

    public Desktop getDesktop() {
        return fDesktop;
    }
}
