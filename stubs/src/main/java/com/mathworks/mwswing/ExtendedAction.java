// Stand-in for the maker's Swing extension: an action of the library's own (all its actions are), with the
// key binding context and key it was registered under, and its accelerator.
package com.mathworks.mwswing;

public interface ExtendedAction extends javax.swing.Action {
    /** The key binding context the action was registered in; null for none. */
    String getContextID();

    /** The action's key in its context's bindings, else its action command. */
    String getActionID();

    javax.swing.KeyStroke getAccelerator();
}
