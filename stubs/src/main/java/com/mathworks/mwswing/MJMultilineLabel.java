// Stand-in for the maker's Swing extension MJMultilineLabel: a label whose text wraps at word breaks.
package com.mathworks.mwswing;

public class MJMultilineLabel extends javax.swing.JTextArea {
    public MJMultilineLabel(String text) {
        super(text);
        setEditable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setFocusable(false);
    }
    /** With wrap false, lines break only where the text has line ends. */
    public MJMultilineLabel(String text, boolean wrap) {
        this(text);
        setLineWrap(wrap);
        setWrapStyleWord(wrap);
    }
    public MJMultilineLabel() {
        this("");
    }
    /** Places the label left, centred or right in the space its container gives it. */
    public void setHorizontalAlignment(int alignment) {
        setAlignmentX(alignment == javax.swing.SwingConstants.CENTER ? CENTER_ALIGNMENT
                      : alignment == javax.swing.SwingConstants.RIGHT ? RIGHT_ALIGNMENT : LEFT_ALIGNMENT);
    }
}
