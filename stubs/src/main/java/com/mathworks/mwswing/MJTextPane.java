// Stand-in for the maker's Swing extension MJTextPane: a plain JTextPane.
package com.mathworks.mwswing;

public class MJTextPane extends javax.swing.JTextPane {
    public MJTextPane() {
        super();
    }

    public MJTextPane(javax.swing.text.StyledDocument a0) {
        super(a0);
    }
    private boolean fWrapping = true;

    /** Whether long lines wrap at the pane's width; without wrapping the pane grows and scrolls sideways. */
    public void setWrapping(boolean wrap) {
        fWrapping = wrap;
        revalidate();
    }

    public boolean getScrollableTracksViewportWidth() {
        return fWrapping && super.getScrollableTracksViewportWidth();
    }

    /** Removes the context menu; this stand-in has none. */
    public void removeContextMenu() {
    }
}
