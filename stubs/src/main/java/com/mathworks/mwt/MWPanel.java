// Stand-in for the maker's older toolkit panel: a JPanel whose insets can be set.
package com.mathworks.mwt;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MWPanel extends JPanel {
    public MWPanel(LayoutManager layout) {
        super(layout);
    }

    public void setInsets(Insets insets) {
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }
}
