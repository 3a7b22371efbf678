package com.mathworks.mde.syntax;

import com.mathworks.mwswing.text.DocumentReader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 * This class provides reindentation functionality for the syntax document model.
 *
 */

public abstract class Indenter {
    /**
     * Indentation type for no indentation.
     */
    public static final int NO_INDENT = 0;

    /**
     * Indentation type that copies the indentation of the previous non-blank
     * line to all lines indented. See {@link BlockIndenter}.
     */
    public static final int BLOCK_INDENT = 1;

    /**
     * Indentation type where the levels of indentation are set according to
     * syntax scanning of the document.
     */
    public static final int SMART_INDENT = 2;
    
  /**
   * Public mutable fields that are read at indentation time rather than copied.
   */
  public static class Options {

    /**
     * Whether to indent when an open brace is encountered.
     */
    public boolean fIndentOpenBrace;

    /**
     * Whether to indent when a close brace is encountered.
     */
    public boolean fIndentCloseBrace;

    /**
     * The style of indentation used.
     */
    public int fType = SMART_INDENT;

    /**
     * How many spaces are added as indentation for each level of indentation.
     */
    public int fSpacesPerIndent = 4;

    /**
     * The width of each tab stop.
     */
    public int fSpacesPerTab = 4;

    /**
     * Whether to use tabs as part of the indentation padding.
     */
    public boolean fUseTabs = true;
  }
  
  /**
   * The maximum length of a {@link #fTabs} entry.
   */
  protected static final int MAX_PREALLOC_TAB_COUNT = 10;

  /**
   * The maximum length of a {@link #fSpaces} entry.
   */
  protected static final int MAX_PREALLOC_SPACE_COUNT = 32;

  /**
   * Strings of tab characters at precomputed lengths used for indentation.
   */
  protected static String[] fTabs = new String[MAX_PREALLOC_TAB_COUNT + 1];

  /**
   * Strings of space characters at precomputed lengths used for alignment
   * padding.
   */
  protected static String[] fSpaces = new String[MAX_PREALLOC_SPACE_COUNT + 1];

  /**
   * Fills {@link #fTabs} and {@link #fSpaces}.
   */
  static {
    // Index i holds a string of i characters. Index 0 stays null, so callers must never ask for
    // zero characters.
    char[] tabs = new char[MAX_PREALLOC_TAB_COUNT];
    for (int i = 0; i < MAX_PREALLOC_TAB_COUNT; i++)
      tabs[i] = '\t';

    for (int i = 1; i <= MAX_PREALLOC_TAB_COUNT; i++)
      fTabs[i]= new String(tabs, 0, i);

    char[] spaces= new char[MAX_PREALLOC_SPACE_COUNT];
    for (int i = 0; i < MAX_PREALLOC_SPACE_COUNT; i++)
        spaces[i]= ' ';

    for (int i = 1; i <= MAX_PREALLOC_SPACE_COUNT; i++)
        fSpaces[i]= new String(spaces, 0, i);
  }

  /**
   * The source document.
   */
  protected SyntaxDocument fDocument;

  /**
   * The options that guide this implementation.
   */
  protected Options fOptions;

  /**
   * A document reader over {@link #fDocument} for syntax scanning.
   */
  protected DocumentReader fReader = new DocumentReader();

  /**
   * A char segment for use with
   * {@link javax.swing.text.Document#getText(int, int, javax.swing.text.Segment)}.
   */
  protected Segment fSegment = new Segment();  
    
  /**
   * Sets the document to which this indentation is applied.
   * @param document the document to apply this indentation to.
   */
  public void setDocument(SyntaxDocument document) {
    fDocument = document;
    fReader.setDocument(document);
  }

  /**
   * Gets the indentation options.
   * @return the indentation options.
   */
  public Options getOptions() {
    return fOptions;
  }

  /**
   * Sets the indentation options.
   * @param options the indentation options.
   */
  public void setOptions(Options options) {
    fOptions = options;
  }

  /**
   * Indents lines from <code>startLine</code> to <code>endLine</code>, inclusive.
   */
  public abstract void indent(int startLine, int endLine);
    
  /**
   * Determines how much a line contributes to the current indentation.
   * @param line the line to check.
   * @return the contribution that this line makes to the current
   * level of indentation.
   */
  public abstract int contributionToCurr(int line);
    
  /**
   * Finds the previous non blank line before {@code line}.
   * @param line the line from which to look backwards.
   * @return the nearest previous line; could be -1.
   */
  int findPreviousNonBlankLine(int line) {
    // find the previous line from which to get the white space
	  for (int candidate = line - 1; candidate >= 0; candidate--)
	    if (!isBlankLine(candidate))
    	  return candidate;
	  // Also returned for line 0, which has no line above it.
	  return -1;
	}

  /**
   * Determines if {@code line} is blank (just whitespace).
   * @param line the line to test.
   * @return true if {@code line} is blank.
   */
  boolean isBlankLine(int line) {
    // Empty lines and lines whose text cannot be read count as blank. Only ' ' and '\t' count as
    // whitespace.
    int lineStart = fDocument.getLineStart(line);
    int linelength = fDocument.getLineLength(line);

    try {    
      fDocument.getText(lineStart, linelength, fSegment);
	
      for (int i = 0; i < linelength; i++) {
        // Reads through fSegment.offset, which advances once per character.
        char c = fSegment.array[fSegment.offset];
          
        if (c != ' ' && c != '\t')
          return false;              
          
        fSegment.offset++;          
      }        
      
      return true;
    } catch (BadLocationException e) {
      return true;
    }
  }
  
  /**
   * Answers the position (document-absolute) immediately after the
   * leading white space of {@code line}; returns -1
   * if there is a problem.
   * @param line the line from which to get the white space position.
   * @return the position after the leading white space, or -1.
   */
  int findEndOfWhitespace(int line) {
    // A line without leading whitespace yields its own start. A line of only spaces and tabs
    // yields start plus length.
    int position = fDocument.getLineStart(line);
    int linelength = fDocument.getLineLength(line);
    
    try {
      fDocument.getText(position, linelength, fSegment);      
    
      for (int i = 0; i < linelength; i++) {
        char c = fSegment.array[fSegment.offset];

        if (c != ' ' && c != '\t')
          break;              
          
        fSegment.offset++;
        position++;
      }
      
      return position;
    } catch (BadLocationException e) {
      return -1;
    }
  }


  /**
   * Answers the expanded width in characters of the text from
   * {@code start} to {@code end}; returns -1 if there is a problem.
   */
  int expandedWidthInChars(int start, int end) {
	  // A tab adds fSpacesPerTab and drops any shorter run of spaces before it. Full runs of
	  // fSpacesPerTab spaces count fully. E.g. with 4, "  \t  " gives 4 + 2 = 6.
	  int width= 0;
	  int spaces= 0;
      int linelength = end - start;
	
      try {
        fDocument.getText(start, end - start, fSegment);      
        
        for (int i = 0; i < linelength; i++) {
          if (fSegment.array[fSegment.offset] == '\t') {
            width += fOptions.fSpacesPerTab;
            spaces = 0;
          } else {
            spaces++;
            if (spaces >=  fOptions.fSpacesPerTab) {
              width += spaces;
              spaces = 0;
            }
          }
          
          fSegment.offset++;
        }
       
        width += spaces;
        
        return width;
      } catch (BadLocationException e) {
        return -1;
      }
	}
  
  /**
   * Replaces the text from <code>start</code> to
   * <code>start+length</code> with the text for an
   * indentation that is <code>width</code> characters
   * wide in the current tab setting.
   */
  void reindent(int start, int length, int width)
  {
    // With fSpacesPerTab 4, width 10 gives 2 tabs and 2 spaces. With fSpacesPerTab 0 or less, the
    // whole width is spaces.
    int tabs =  fOptions.fUseTabs && fOptions.fSpacesPerTab > 0 ? width / fOptions.fSpacesPerTab : 0;
    int spaces = width - tabs * fOptions.fSpacesPerTab;

    try {
      // The old whitespace is removed before inserting, so start still marks the line's
      // indentation.
      if (length > 0)
        fDocument.remove(start, length);
      
      if (tabs > 0) {
        int tmpTabs = tabs;
        
        // Longer runs are inserted in chunks of the largest preallocated string, e.g. 25 tabs as
        // 10, 10 and 5.
        for (; tmpTabs >= MAX_PREALLOC_TAB_COUNT; tmpTabs -= MAX_PREALLOC_TAB_COUNT)
          fDocument.insertString(start, fTabs[MAX_PREALLOC_TAB_COUNT], null);
        
        if (tmpTabs > 0)
          fDocument.insertString(start, fTabs[tmpTabs], null);
      }
      
      if (spaces > 0) {
        int tmpSpaces = spaces;
        
        for (; tmpSpaces >= MAX_PREALLOC_SPACE_COUNT; tmpSpaces -= MAX_PREALLOC_SPACE_COUNT)
          fDocument.insertString(start + tabs, fSpaces[MAX_PREALLOC_SPACE_COUNT], null);
        
        if (tmpSpaces > 0)
          fDocument.insertString(start + tabs, fSpaces[tmpSpaces], null);
      }
    } catch (BadLocationException e) {
    }
  }  
}
