// Stand-in for the maker's Swing extension MJMenuBar: a plain JMenuBar.
package com.mathworks.mwswing;

public class MJMenuBar extends javax.swing.JMenuBar {
    public MJMenuBar() {
        super();
    }
}
