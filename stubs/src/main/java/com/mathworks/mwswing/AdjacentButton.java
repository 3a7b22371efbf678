// Stand-in for the maker's Swing extension AdjacentButton: a button that stands beside a field (as a
// Browse button beside a text field) and takes that field's height.
package com.mathworks.mwswing;

import java.awt.Dimension;
import javax.swing.JComponent;

public class AdjacentButton extends MJButton {
    private final JComponent fAdjacent;

    public AdjacentButton(String text, JComponent adjacent) {
        super(text);
        fAdjacent = adjacent;
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (fAdjacent != null) {
            size.height = fAdjacent.getPreferredSize().height;
        }
        return size;
    }
}
