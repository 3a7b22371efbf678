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

    /** A field of the status line, of a fixed width; with a text, as wide as the text. */
    public static class Field extends JLabel {
        public Field(String text, int width, boolean bordered) {
            this(Math.max(width, new JLabel(text).getPreferredSize().width + 8), bordered);
            setText(text);
        }

        public Field(int width, boolean bordered) {
            setOpaque(true);
            setPreferredSize(new Dimension(width, getPreferredSize().height));
            setMaximumSize(new Dimension(width, Integer.MAX_VALUE));
            if (bordered) {
                setBorder(BorderFactory.createLoweredBevelBorder());
            }
        }
    }

    /** Fields of a fixed width, each after its name, as "Ln 12  Col 5". */
    public static class LabeledField extends MJPanel {
        private final JLabel[] fValues;

        public LabeledField(String[] names, int[] widths, boolean bordered) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            fValues = new JLabel[names.length];
            for (int i = 0; i < names.length; i++) {
                add(new JLabel(names[i]));
                fValues[i] = new Field(widths[i], false);
                add(fValues[i]);
            }
            if (bordered) {
                setBorder(BorderFactory.createLoweredBevelBorder());
            }
            setMaximumSize(getPreferredSize());
        }

        public void setValue(int index, int value) {
            fValues[index].setText(String.valueOf(value));
        }
    }
}
