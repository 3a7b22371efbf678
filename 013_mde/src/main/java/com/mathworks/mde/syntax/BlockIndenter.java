/*
 * Copies the leading whitespace of the nearest non-blank line above the first line onto every line
 * of the range, replacing each line's own leading whitespace. The document must be set through
 * setDocument before indent is called.
 */
package com.mathworks.mde.syntax;

import javax.swing.text.BadLocationException;

class BlockIndenter extends Indenter {

  public void indent(int fStopLine, int fLastPossibleLine) {
    int fRemoveCount;
    int fInsertPos;
    
	  if (fDocument == null)
	    throw new IllegalStateException();
	  
	  if (fStopLine > fLastPossibleLine)
	    throw new IllegalArgumentException();
	  
	  int fLine = findPreviousNonBlankLine(fStopLine);
	  
	  // With no non-blank line above, the first line's own indentation is used for the whole
	  // range.
	  if (fLine == -1) {
	    fInsertPos = fDocument.getLineStart(fStopLine);
	    fRemoveCount = findEndOfWhitespace(fStopLine) - fInsertPos;
	  } else {
	    fInsertPos = fDocument.getLineStart(fLine);
	    fRemoveCount = findEndOfWhitespace(fLine) - fInsertPos;
	  }
	  
	  try {
	    String fLineIndent = fDocument.getText(fInsertPos, fRemoveCount);
	  
	    for (int i = fStopLine; i <= fLastPossibleLine; i++) {
	      fInsertPos = fDocument.getLineStart(i);
	      fRemoveCount = findEndOfWhitespace(i) - fInsertPos;
	      
	      if (fRemoveCount > 0)
	        fDocument.remove(fInsertPos, fRemoveCount);
	    
	      fDocument.insertString(fInsertPos, fLineIndent, null);
	    }	  
	  } catch (BadLocationException fException) {
	  }
	}
  
  /**
   * Block indentation adds no level of its own.
   */
  public int contributionToCurr(int fLineNumber) {
    return 0;
  }
}
