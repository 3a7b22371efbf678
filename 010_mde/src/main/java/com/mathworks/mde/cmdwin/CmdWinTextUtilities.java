/*
 * Passes each request straight to javax.swing.text.Utilities, giving the Command Window one place
 * to route its word and paragraph lookups.
 */
package com.mathworks.mde.cmdwin;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Word and paragraph positions in the Command Window's text, for the word-wise caret actions.
 */
class CmdWinTextUtilities
{
    static Element getParagraphElement(JTextComponent c, int offset)
    {
        return Utilities.getParagraphElement(c, offset);
    }

    /**
     * An offset outside the text makes these word lookups throw BadLocationException.
     */
    static int getPreviousWord(JTextComponent c, int offset) throws BadLocationException
    {
        return Utilities.getPreviousWord(c, offset);
    }

    static int getNextWord(JTextComponent c, int offset) throws BadLocationException
    {
        return Utilities.getNextWord(c, offset);
    }

    static int getWordStart(JTextComponent c, int offset) throws BadLocationException
    {
        return Utilities.getWordStart(c, offset);
    }

    static int getWordEnd(JTextComponent c, int offset) throws BadLocationException
    {
        return Utilities.getWordEnd(c, offset);
    }
}
