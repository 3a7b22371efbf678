// Stand-in for the maker's Swing extension: an action of the library's own (all its actions are).
package com.mathworks.mwswing;

public interface ExtendedAction extends javax.swing.Action {
}
