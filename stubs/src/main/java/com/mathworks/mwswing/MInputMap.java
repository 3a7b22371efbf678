// Stand-in for the maker's Swing extension MInputMap: an input map.
package com.mathworks.mwswing;

public class MInputMap extends javax.swing.InputMap {
}
