// Stand-in for the maker's Swing extension MJFrame: a plain JFrame.
package com.mathworks.mwswing;

public class MJFrame extends javax.swing.JFrame {
    public MJFrame(String title) {
        super(title);
    }

    public MJFrame() {
        super();
    }

    public MJFrame(java.awt.GraphicsConfiguration a0) {
        super(a0);
    }

    public MJFrame(java.lang.String a0, java.awt.GraphicsConfiguration a1) {
        super(a0, a1);
    }
}
