package com.mathworks.hg.peer.utils;

import com.mathworks.mwswing.MJTextPane;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The text pane of a multi-line edit uicontrol, whose lines are aligned as a whole.
 */
public class MJMultilineText extends MJTextPane {

    /** 0 left, 1 centre, any other value right. */
    public void setHorizontalAlignment(int alignment) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setAlignment(attributes, alignment == 0 ? StyleConstants.ALIGN_LEFT
                : alignment == 1 ? StyleConstants.ALIGN_CENTER : StyleConstants.ALIGN_RIGHT);
        getStyledDocument().setParagraphAttributes(0, getDocument().getLength(), attributes, false);
    }
}
