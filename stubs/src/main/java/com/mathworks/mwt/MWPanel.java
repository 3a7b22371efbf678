// Stand-in for the maker's older toolkit panel: a JPanel whose insets can be set and that knows its frame.
package com.mathworks.mwt;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MWPanel extends JPanel {
    public MWPanel() {
        super();
    }

    public MWPanel(LayoutManager layout) {
        super(layout);
    }

    /** The frame the panel is in, or null. */
    public java.awt.Frame getFrame() {
        java.awt.Container c = getParent();
        while (c != null && !(c instanceof java.awt.Frame)) {
            c = c.getParent();
        }
        return (java.awt.Frame) c;
    }

    public void setInsets(Insets insets) {
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }
}
