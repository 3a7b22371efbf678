// Stand-in for the maker's Swing extension MJStatusBar: a status line with a main text and optional
// fixed-width fields at its right.
package com.mathworks.mwswing;

import java.awt.Dimension;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class MJStatusBar extends MJPanel {
    private final JLabel fText = new JLabel(" ");

    public MJStatusBar() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        fText.setName("StatusBarText");
        fText.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        add(fText);
    }

    public void setText(String text) {
        fText.setText(text == null || text.isEmpty() ? " " : text);
    }

    public String getText() {
        return fText.getText();
    }

    public void clearText() {
        setText("");
    }

    /** A field of the status line, of a fixed width. */
    public static class Field extends JLabel {
        public Field(int width, boolean bordered) {
            setOpaque(true);
            setPreferredSize(new Dimension(width, getPreferredSize().height));
            setMaximumSize(new Dimension(width, Integer.MAX_VALUE));
            if (bordered) {
                setBorder(BorderFactory.createLoweredBevelBorder());
            }
        }
    }
}
