package com.mathworks.mde.syntax;

import com.mathworks.mwswing.text.DocumentReader;
import com.mathworks.mwswing.text.DocumentSearch;
import com.mathworks.mwswing.text.StrikeThroughPainter;
import com.mathworks.mwswing.text.UnderlinePainter;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * Marks the bracket paired with one just typed or stepped over with an arrow key, and on
 * double-click selects the text between a pair.
 */
public class TokenMatcher implements KeyListener, MouseListener, ActionListener,
  PropertyChangeListener {


//--- Public Variables ---//

public static final int NONE = 0;
public static final int BALANCE = 1;
public static final int UNDERLINE = 2;
public static final int HIGHLIGHT = 3;
public static final int STRIKE = 4;
public static final int BEEP = 5;


// Mode for matching an entry
public static final int ENTRY = 1;
// Mode for matching an arrow 
public static final int ARROW = 2;

static ResourceBundle sRes = ResourceBundle
  .getBundle("com.mathworks.mde.syntax.resources.RES_Syntax");

/**
 * These are the actions for a found mate and for a missing one; the two sets share no value.
 */
public static final int[] sMatchActions = new int[]{
	BALANCE, UNDERLINE, HIGHLIGHT};
public static final int[] sMismatchActions = new int[]{
	NONE, STRIKE, BEEP};
/**
 * This array is indexed by the action constants, so its order must follow NONE through BEEP, 0 to
 * 5.
 */
public static final String[] sActionName = new String[]{
	sRes.getString("matcher.None"),
	sRes.getString("matcher.Balance"),
	sRes.getString("matcher.Underline"),
	sRes.getString("matcher.Highlight"),
	sRes.getString("matcher.StrikeThrough"),
	sRes.getString("matcher.Beep")
};


/**
 * Options class
 */
public static class Options {
   
  //---- Public Variables ----//
 

			/**
			 * MatchOnEntry Whether to match a token that was just entered
			 */
			public boolean fMatchOnEntry = true;

			/**
			 * MatchOnArrow Whether to match a token adjacent to cursor after an
			 * arrow was pressed
			 */
			public boolean fMatchOnArrow = true;

			/**
			 * EntryMatchAction the action taken when matching on entry. May be
			 * BALANCE: highlight only the mate.
			 * UNDERLINE: underline the pair. HIGHLIGHT: mark the pair with a blue
			 * highlight.
			 */
			public int fEntryMatchAction = BALANCE;

			/**
			 * ArrowMatchAction the action taken when matching on moving the cursor.
			 * May be BALANCE: highlight only the mate. UNDERLINE: underline the pair.
			 * HIGHLIGHT: mark the pair with a blue highlight.
			 */
			public int fArrowMatchAction = UNDERLINE;

			/**
			 * EntryMismatchAction the action taken when no match is found on entry.
			 * Acceptable values are: NONE: do nothing. STRIKE: strike through the
			 * token. BEEP: beep the console.
			 */
			public int fEntryMismatchAction = BEEP;

			/**
			 * ArrowMismatchAction the action taken when no match is found when moving
			 * the cursor. Acceptable values are: NONE: do nothing. STRIKE: strike
			 * through the token. BEEP: beep the console.
			 */
			public int fArrowMismatchAction = STRIKE;
		}

//---- Protected Variables ----//

/**
 * Configuration variables.
 */
protected Options fOptions = new Options();

/**
 * Flag that tells if this syntax type knows anything about bracket characters.
 */
protected boolean fKnowSyntax;

/**
 * Open-bracket characters for this syntax type.
 */
protected char[] fOpenChars;

/**
 * Close-bracket characters for this syntax type.
 */
protected char[] fCloseChars;

/**
 * Text component this is attached to. We extract a document from the component.
 */
protected JTextComponent fComponent;

/**
 * Document that is handled by this.
 */
protected Document fDocument;

/**
 * Helper for iterating over a document.
 */
protected DocumentReader fReader = new DocumentReader();

/**
 * Helper for searching for text in a document.
 */
protected DocumentSearch fSearch = new DocumentSearch();

/**
 * The search data for the key pressed.
 */
protected SearchData fKeyPressedData = new SearchData();

/**
 * The search data for the keyTyped.
 */
protected SearchData fKeyTypedData = new SearchData();

protected Timer fTimer;
protected Object fTokenHighlightKey;
protected Object fMateHighlightKey;

protected static Highlighter.HighlightPainter sUnderlinePainter = new UnderlinePainter();
protected static Highlighter.HighlightPainter sStrikePainter = new StrikeThroughPainter();
protected static Highlighter.HighlightPainter sHighlightPainter = new DefaultHighlighter.DefaultHighlightPainter(
  Color.blue.darker());

/**
 * Highlights from mark() are removed this many milliseconds after the last mark; the timer fires
 * once.
 */
private static final int MARK_PERIOD = 500;

//---- Constructors ----//


public TokenMatcher() {
	initTimer();
}


public TokenMatcher(Options options) {
  fOptions = options;
	initTimer();
}

public TokenMatcher(Options options, JTextComponent component) {
  fOptions = options;
	initTimer();
  attachTo(component);
}

private void initTimer(){
	fTimer = new Timer(MARK_PERIOD, this);
	fTimer.setRepeats(false);
}

//---- Operations ----//


/** 
 * Set the syntax type. This is primarily to determine which characters
 * are used for bracket matching. 
 */
public void setDefinition(SyntaxDefinition def) {
	// With no definition, the bracket arrays keep their old contents. fKnowSyntax false stops
	// every listener from reading them.
	if (def == null){
    	fKnowSyntax = false;
    } else {
    	fOpenChars = def.fOpenBracketChars;
    	fCloseChars = def.fCloseBracketChars;
    	fKnowSyntax = true;
    }
}






/**
 * Attaching to a new component first detaches from the previous one. The property listener keeps
 * fReader and fSearch on the component's current document when that document is replaced.
 */
public void attachTo(JTextComponent component) {
  if (fComponent != null) {
    detachFrom(fComponent);
  }
  fComponent = component;
  fDocument = fComponent.getDocument();
  fReader.setDocument(fDocument);
  fSearch.setDocument(fDocument);
  fComponent.addKeyListener(this);
  fComponent.addMouseListener(this);
  fComponent.addPropertyChangeListener(this);
  
}


/**
 * Ignored unless component is the one attached. fDocument is kept after detaching.
 */
public void detachFrom(JTextComponent component) {
  if (fComponent != component) {
    return;
  }
  fComponent.removeKeyListener(this);
  fComponent.removeMouseListener(this);
  fComponent.removePropertyChangeListener(this);
  fTimer.stop();
  clearHighlights();
  fComponent = null;
}







public JTextComponent getComponent() {
  return fComponent;
}


public void setOptions(Options opt) {
  fOptions = opt;
}


public Options getOptions() {
  return fOptions;
}

//---- KeyListener methods ----//


public void keyTyped(KeyEvent evt) {
  if (fOptions.fMatchOnEntry && fKnowSyntax) {
		fKeyTypedData = new SearchData();
		fKeyTypedData.reset();
		fKeyTypedData.token = evt.getKeyChar();
		fKeyTypedData.chooseMate();
		
		// Only a typed closing bracket (direction < 0) is matched. Checking mate != 0 also
		// confirms chooseMate recognised the character, since reset() leaves direction from the
		// previous call.
		if (fKeyTypedData.mate != 0 && fKeyTypedData.direction < 0 ){
			// this is a trick to defer looking for a token to after the
			// key has been entered.
			SwingUtilities.invokeLater(new Runnable(){
				private int fTrigger, fTokenPos;
				private SearchData fData = fKeyTypedData;
				public Runnable init(int trigger, int tokenPos){
					fTrigger = trigger;
					fTokenPos = tokenPos;
					return this;
				}
				public void run(){
					mark(fTrigger, fTokenPos, fData);	
				}
			// the caret position at typing time is where the token gets inserted
			}.init(ENTRY, fComponent.getCaretPosition()));
    }
  }
}

public void keyPressed(KeyEvent evt) {
	int code = evt.getKeyCode();
  if (fOptions.fMatchOnArrow && fKnowSyntax && 
        (code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_LEFT)) {
    // keyPressed fires before the caret moves. The right arrow steps over the character at pos and
    // the left over the one at pos - 1. At either end of the document nothing is done.
    int pos = fComponent.getCaretPosition();
    int length = fDocument.getLength();
    
    int token = -1;
    if (code == KeyEvent.VK_RIGHT && pos < length) {
      token = pos;
    } else if (code == KeyEvent.VK_LEFT && pos > 0) {
      token = pos - 1;
    } else {
      return;
    }
    fKeyPressedData.reset();
    fReader.setPosition(token);
    try {
      // A failed read leaves token at 0 from reset().
      fKeyPressedData.token = (char) fReader.read();
    } catch (IOException ex) {}
    fKeyPressedData.chooseMate();
    
    if (fKeyPressedData.mate != 0) {
      mark(ARROW, token, fKeyPressedData);
    } 
  }
	
}

public void keyReleased(KeyEvent evt) {
}


//---- MouseListener methods ----//


public void mouseClicked(MouseEvent evt) {
  // detect doubles clicks
  if (evt.getClickCount() == 2 && fKnowSyntax) {
    // pos is the model offset nearest the click, and the character there must itself be a bracket.
    int pos = fComponent.viewToModel(evt.getPoint());
    // we must have started on a token
    SearchData dat = new SearchData();
    fReader.setPosition(pos);
    try {
      dat.token = (char) fReader.read();
    } catch (IOException ex) {}
    dat.chooseMate();
    if (dat.mate != 0) {
      try {
        // The selection excludes both brackets. For "(abc)" clicked at 0, the mate is at 4 and
        // offsets 1 to 4, "abc", are selected.
        int found = findMate(pos, dat);
        if (found != -1) {
          if (found > pos) {
            fComponent.setSelectionStart(pos + 1);
            fComponent.setSelectionEnd(found);
          } else {
            fComponent.setSelectionStart(found + 1);
            fComponent.setSelectionEnd(pos);
          }
        }
      } catch (BadLocationException ex) {}
    }
  }
}


public void mousePressed(MouseEvent evt) {
}


public void mouseReleased(MouseEvent evt) {
}


public void mouseEntered(MouseEvent evt) {
}


public void mouseExited(MouseEvent evt) {
}










/**
 * Fired once by fTimer, MARK_PERIOD after the last mark.
 */
public void actionPerformed(ActionEvent e){
	
	clearHighlights();
	
}

/**
 * Old highlights are cleared before new ones are added, so at most one token highlight and one
 * mate highlight exist at a time.
 */
private void mark(int trigger, int tokenPos, SearchData data){
	try {
		int found = findMate(tokenPos, data);
	  clearHighlights();
		
    Highlighter high = fComponent.getHighlighter();
    Highlighter.HighlightPainter tokenPainter = null;
    Highlighter.HighlightPainter matePainter = null;
    int action = 0;
    if (found != -1) {
      // found a mate, decide how to mark them
			action = (trigger == ENTRY)?
          fOptions.fEntryMatchAction:fOptions.fArrowMatchAction;
      // BALANCE paints only the mate. Action values not listed here add no highlight.
      switch (action) {
				case BALANCE:
					matePainter = sHighlightPainter;
					break;
				case UNDERLINE:
					tokenPainter = sUnderlinePainter;
					matePainter = sUnderlinePainter;
					break;
				case HIGHLIGHT:
					tokenPainter = sHighlightPainter;
					matePainter = sHighlightPainter;
					break;
      }
    } else {
      // not found, decide what to so
			action = (trigger == ENTRY)?
				fOptions.fEntryMismatchAction:fOptions.fArrowMismatchAction;
      // NONE and any value not listed do nothing.
      switch (action) {
				case BEEP:
				    Toolkit.getDefaultToolkit().beep();
				    break;
				case STRIKE:
				    tokenPainter = sStrikePainter;
	          break;
      }
    }
    if (tokenPainter != null) {
				fTokenHighlightKey = high.addHighlight(tokenPos, tokenPos + 1, tokenPainter);
    }
    if (matePainter != null) {
				fMateHighlightKey = high.addHighlight(found, found + 1, matePainter);
    }
    // The keys were nulled by clearHighlights above, so this tests only what this call painted. A
    // restart gives the new marks a full period.
    if (fTokenHighlightKey != null || fMateHighlightKey != null) {
    	if(fTimer.isRunning())
    		fTimer.restart();
    	else
    		fTimer.start();
    }
					
	} catch(BadLocationException ex) {
      // Removes any highlight added before the failure.
      clearHighlights();
	}
	
}
	
private void clearHighlights(){
		Highlighter high = fComponent.getHighlighter();
		if (fTokenHighlightKey != null){
			high.removeHighlight(fTokenHighlightKey);
			fTokenHighlightKey = null;
		}
		if (fMateHighlightKey != null){
			high.removeHighlight(fMateHighlightKey);
			fMateHighlightKey = null;
		}
	}
//---- PropertyChangeListener methods ----//


public void propertyChange(PropertyChangeEvent evt) {
  if (evt.getPropertyName().equals("document")) {
    fDocument = fComponent.getDocument();
    fReader.setDocument(fDocument);
    fSearch.setDocument(fDocument);
  }
}






/**
 * The hash code of the character element's NameAttribute serves as a style id. Any document that
 * is not a SyntaxDocument gives 0 everywhere, so all its brackets count as the same style.
 */
protected int getStyle(int pos) {
  int style = 0;
  if (fDocument instanceof SyntaxDocument) {
    Element e = ((StyledDocument) fDocument).getCharacterElement(pos);
    Object val = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
    style = (val == null) ? 0 : val.hashCode();
  }
  return style;
}

/** 
 * Find the matching bracket token.
 */
protected int findMate(final int tokenPos, SearchData data)
	throws BadLocationException {
	
  // Each token character raises depth, each mate lowers it, and zero marks the pair. For "(a(b)c)"
  // starting from the "(" at 0: "(" at 2 gives 2, ")" at 4 gives 1, ")" at 6 gives 0, so 6 is
  // returned.
  int depth = 1;
  int found = -1;
  if (data.direction > 0) {
    int length = fDocument.getLength();
    // A token at the last offset has nothing after it to search.
    if (tokenPos >= length-1) {
    	return -1; // already last token
    }
    data.start = tokenPos + 1;
    data.end = length;
  } else {
    // A token at offset 0 has nothing before it.
    if (tokenPos < 1) {
    	return -1; // already first token
    }
    data.start = tokenPos - 1;
    data.end = 0;
  }
  
  // get style of the token we're looking for a mate for 
  data.style = getStyle(tokenPos);
  // search for the given characters.
  found = data.start; 
  while (found >= 0) {
    // search for ANY of the characters given. The first character is the token, the
    // second is its mate. Should not match against nested parentheses, 
    // unless they are the same style
    found = fSearch.findAnyOf(data.pair, found, data.end);
    if (found == -1) {break;}
    
    // get style of the 'mate' token
    int foundStyle = getStyle(found);
    // first test cheapest condition
		if (foundStyle == data.style) {
      // only consider tokens of same style
			fReader.setPosition(found);
			char foundChar;
			try {
				foundChar = (char)fReader.read();
			} catch (IOException e) {
			  return -1;
			}
			// increase or decrease depth, depending on character found
			if (foundChar == data.mate) {
				depth--;
			} else {
				depth++;
			}
			// see if we are at zero
			if (depth == 0) {
				return found;// found a match
			}
		}
		// Moving backward from 0 yields -1 and ends the loop, so -1 is returned whenever no mate
		// exists.
		found += data.direction;
	}
	// if not already returned, we didn't find a match
  return found;
}

/**
 * Each trigger has its own instance, so entry and arrow searches do not overwrite each other's
 * fields.
 */
protected class SearchData {
  char token;
  char mate;
  char[] pair = new char[2];
  int direction;
  int start;
  int end;
  int style;

  /**
   * direction and pair are not cleared; chooseMate rewrites pair, and sets direction only when the
   * token is found.
   */
  void reset() {
    mate = 0;
    token = 0;
    end = -1;
    start = -1;
    style = 0;
  }

  /**
   * fOpenChars and fCloseChars are parallel, pairing index i with i. The first index matching
   * either side wins, with the opening side checked first. If nothing matches, mate keeps its
   * prior value, 0 after reset or on a new instance.
   */
  void chooseMate() {
    for (int i = 0; i < fOpenChars.length; i++) {
      if (token == fOpenChars[i]) {
        mate = fCloseChars[i];
        direction = 1;
        break;
      } else if (token == fCloseChars[i]) {
        mate = fOpenChars[i];
        direction = -1;
        break;
      }
    }
    pair[0] = token;
    pair[1] = mate;
  }
}}
