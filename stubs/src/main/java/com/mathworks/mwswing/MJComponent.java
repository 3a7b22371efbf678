// Stand-in for the maker's Swing extension MJComponent: a plain JComponent.
package com.mathworks.mwswing;

public class MJComponent extends javax.swing.JComponent {
}
