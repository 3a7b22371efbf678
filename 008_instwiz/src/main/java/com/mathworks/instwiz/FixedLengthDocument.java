package com.mathworks.instwiz;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most a given number of characters; input that would go past it
 * is refused with a beep.
 */
public class FixedLengthDocument extends PlainDocument {

    private final int fMaxLength;

    public FixedLengthDocument(int maxLength) {
        fMaxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attributeSet) throws BadLocationException {
        if (str == null) {
            return;
        }
        if (getLength() + str.length() <= fMaxLength) {
            super.insertString(offset, str, attributeSet);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
