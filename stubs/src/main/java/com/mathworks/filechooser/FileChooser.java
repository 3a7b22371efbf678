// Stand-in for the maker's file chooser of the later desktop: a Swing file chooser that remembers
// how it was closed (getState: 0 approved, 1 cancelled).
package com.mathworks.filechooser;

import java.awt.Component;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser {
    private int fState = CANCEL_OPTION;

    public int showOpenDialog(Component parent) {
        fState = super.showOpenDialog(parent);
        return fState;
    }

    public int getState() {
        return fState == APPROVE_OPTION ? 0 : 1;
    }
}
