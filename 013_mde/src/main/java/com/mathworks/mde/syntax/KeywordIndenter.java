package com.mathworks.mde.syntax;

import java.io.IOException;

/**
 * This class implements smart indentation.
 *
 */

public class KeywordIndenter extends Indenter {
  /**
   * Scanner from which smart indentation information is obtained.
   */
  protected SyntaxScanner fScanner;

  /**
   * Sets the syntax definition to use for syntax scanning, for smart
   * reindentation.
   * @param definition the syntax definition to use.
   */
  public void setDefinition(SyntaxDefinition definition) {
    // A null definition leaves no scanner.
    if (definition == null)
      fScanner = null;
    else {
      fScanner = SyntaxScanner.create(definition);
      fScanner.setScanFor(SyntaxTokenType.KNOWN_IDENTIFIER, false);
    }
  }

  public void indent(int fStartLine, int fEndLine) {
    if (fDocument == null)
      throw new IllegalStateException();
          
    if (fStartLine > fEndLine)
      throw new IllegalArgumentException();
          
    int fCurrLine = fStartLine;
    // Indentation continues from the nearest non-blank line above. With none, it starts at width
    // 0.
    int fPrevLine = findPreviousNonBlankLine(fCurrLine);
    int fAddToNext, fPrevWidth, fCurrWidth;
        
    if (fPrevLine == -1) {
      fPrevWidth = 0;
      fAddToNext = 0;
    } else {
      // whether the previous non-blank line directly precedes the first line
      boolean fContiguousWithPrev = (fPrevLine + 1) == fCurrLine;
      fPrevWidth = expandedWidthInChars(fDocument.getLineStart(fPrevLine),
                                        findEndOfWhitespace(fPrevLine));
      fAddToNext = contributionToNext(fPrevLine, fContiguousWithPrev);
    }
    
    while (fCurrLine <= fEndLine) {
      // Width grows by the previous line's contribution plus this line's, in units of
      // fSpacesPerIndent, and is clamped at 0. E.g. previous width 4, previous line +1, this line
      // 0, 4 spaces per level gives 8.
      fCurrWidth = Math.max(0, fPrevWidth +
                            (fAddToNext + contributionToCurr(fCurrLine)) * fOptions.fSpacesPerIndent);
      int fStartOfVirginWS = fDocument.getLineStart(fCurrLine);
      // Only the leading whitespace is replaced.
      reindent(fStartOfVirginWS, findEndOfWhitespace(fCurrLine) - fStartOfVirginWS, fCurrWidth);
      
      if (fCurrLine < fEndLine) {
        fPrevWidth = fCurrWidth;
        // since we will be examining consecutive lines
        // here we know that they are contiguous
        fAddToNext = contributionToNext(fCurrLine, true);
        fCurrLine++;
      } else
        return;
    }    
  }


  /**
   * Determines how much a line contributes to the next line's
   * indentation level.
   * @param line the line to check.
   * @param fContiguousWithNext whether the line is directly followed by
   * the line being indented.
   * @return the contribution that this line makes to the next level
   * of indentation.
   */
  private int contributionToNext(int line, boolean fContiguousWithNext) {
    int i = 0;
    
    // Offsets the -1 this line already took in contributionToCurr. An end keyword is counted again
    // in the scan below, so the net is 0 and the next line stays level with it. A midpoint is not
    // counted again, so the next line goes one level deeper.
    if (startsWithMidpointOrEnd(line))
      i++;
        
    int fLineStart = fDocument.getLineStart(line);
    int fLineEnd = fDocument.getLineEnd(line);    
	
    fReader.setPosition(fLineStart);
	
    fScanner.setSource(fReader, fLineStart);

    // Scanning stops at the line end or on a read error. Type 12 tokens and keywords with fIndent
    // 1 add a level. Type 13 tokens and keywords with fIndent 3 remove one.
    while (fReader.getPosition() < fLineEnd) {
      int fTokenType;
      try {
        fTokenType = fScanner.getNextToken();
      }
      catch (IOException f) {
        break;
      }
    
      if (fTokenType == SyntaxTokenType.OPEN_PARENTHESIS) {
        i++;
        continue;
      } else if (fTokenType == SyntaxTokenType.CLOSE_PARENTHESIS) {
        i--;
        continue;
      } else if (fTokenType == SyntaxTokenType.KEYWORD) {
        SyntaxDefinition.KeywordData fKeywordData = fScanner.getKeywordData();
      
        if (fKeywordData.fIndent == 1) {
          i++;
          continue;
        } else if (fKeywordData.fIndent == 3)
          i--;
      }
    }

    // whether the previous line is a continuation line
    boolean fCurrentWSStream = false;
          
    if (line > 0)
      fCurrentWSStream = isContinuationLine(line - 1);

    // adjust for the start and end of a run of continuation lines
    if (isContinuationLine(line)) {           
      if (!fCurrentWSStream) {
        if (fContiguousWithNext)
          i++;                  
      } else if (!fContiguousWithNext)
        i--;
    } else if (fCurrentWSStream)
      i--;
    
    return i;
  }

  /**
   * Determines how much a line contributes to the current indentation.
   * @param line the line to check.
   * @return -1 if the line begins with a midpoint or an end,
   * otherwise 0.
   */
  public int contributionToCurr(int line) {
    if (startsWithMidpointOrEnd(line))
      return -1;

    return 0;
  }

  /**
   * Answers whether {@code line} is a continuation line; continuation
   * lines are not detected, so this is always false.
   * @param line the line to test.
   * @return false.
   */
  private boolean isContinuationLine(int line) {
    return false;   
  }

  /**
   * Answers whether {@code line} begins with a
   * keyword that is a mid point or an end, or with an end token.
   * @param line the line to test.
   * @return true if {@code line} begins with a mid point
   * or an end.
   */
  private boolean startsWithMidpointOrEnd(int line) {
    // Scans from after the leading whitespace, so an empty or all-whitespace line yields false.
    int fCurrLineStart = findEndOfWhitespace(line);
    int fCurrLineStop = fDocument.getLineEnd(line);

    fReader.setPosition(fCurrLineStart);
    fScanner.setSource(fReader, fCurrLineStart);

    // skip token type 1 and decide on the first other token
    while (fReader.getPosition() < fCurrLineStop) {
      int fTokenType;
      try {
        fTokenType = fScanner.getNextToken();
      }
      catch (IOException f) {
        return false;
      }

      if (fTokenType == SyntaxTokenType.WHITESPACE)
        continue;
      if (fTokenType == SyntaxTokenType.CLOSE_PARENTHESIS)
        return true;
      if (fTokenType == SyntaxTokenType.KEYWORD) {
        SyntaxDefinition.KeywordData fKeywordData = fScanner.getKeywordData();
        
        if (fKeywordData.fIndent == 2 ||
            fKeywordData.fIndent == 3)
          return true;
      }
      // Any first token other than type 1, a type 13 token, or a keyword with fIndent 2 or 3
      // decides false.
      break;
    }
    
    return false;
  }    
}
