// Stand-in for the maker's Swing extension MJLayeredPane: a plain JLayeredPane.
package com.mathworks.mwswing;

public class MJLayeredPane extends javax.swing.JLayeredPane {
}
