// Stand-in for the maker's Swing extension MJGotoDialog: a modal dialog that asks for a line number.
package com.mathworks.mwswing.dialog;

import java.awt.Frame;
import javax.swing.JOptionPane;

public class MJGotoDialog {
    private final int fLine;

    /** Shows the dialog, filled with the current line; getLineNumber gives the answer. */
    public MJGotoDialog(Frame parent, int currentLine) {
        int line = -1;
        Object answer = JOptionPane.showInputDialog(parent, "Line number:", "Go To Line", JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(currentLine));
        if (answer != null) {
            try {
                line = Integer.parseInt(answer.toString().trim());
            } catch (NumberFormatException e) {
                line = -1;
            }
        }
        fLine = line < 1 ? -1 : line;
    }

    /** The line asked for, counting from 1; -1 when the dialog was cancelled or held no number. */
    public int getLineNumber() {
        return fLine;
    }
}
