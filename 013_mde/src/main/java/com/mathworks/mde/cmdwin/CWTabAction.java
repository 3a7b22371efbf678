package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;

/**
 * Handles tab completion.
 */

class CWTabAction extends TextAction implements MLExecutionListener {
    // icon shown next to each entry of the completion list
	public ImageIcon fFuncImage = null;
	
	// data upon which the UI is based
	private String[] fData = null;

	// result retrieved from matlab thread for tabbing on a single selection
	private String fCompletion = null;

	private CWJList fJList = new CWJList(this);
	private JScrollPane fScrollPane = new JScrollPane( fJList );
    private XCmdWndView fCWView = null;
    private CmdWinDocument fCWDoc = null;
    
    private static ResourceBundle sRes =
    	ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

	private int fStartOffset = -1;
	private int fWordOffset = -1;
	private CaretListener fParentCaretListener = null;
	private DocumentListener fDocListener = null;
	private MouseListener fJListMouseListener = null;
	
	// Runnables for inserting into MATLAB message queue
	private TabAllHandler fTabAllHandler = new TabAllHandler();
	private TabIndexHandler fTabIndexHandler = new TabIndexHandler();

	// the string that will be matched against all possible menu items
	private String fMatcher = null;
	
	/**
	 * Updated from MATLAB execution events in stateChanged; no completion starts or is applied
	 * while MATLAB is busy.
	 */
	private boolean fCommandBusy = false;
	
	// if there's a write to the document before the prompt we've got to terminate the tabbing
	private boolean fWriteBeforePrompt = false;

	// If we are waiting on data from the matlab thread.
	private boolean fWaitingForCompletions = false;
	
	private static MatlabMCR sMatlab = CmdWinMLIF.getMatlab();

	/**
	 * Shared instance returned by getInstance.
	 */
	private static CWTabAction sCWTabAction = new CWTabAction();
	
	private ComponentAdapter fComponentAdapter = null;
	private ListSelectionListener fLSL = null;
	private FocusListener fFocusListener = null;
	
	// cache the pane where the scroll pane is currently located.  If the
	// command window is moved to another frame then we have to 
	// relocate the list
	private JLayeredPane fLastLP = null;
	
	// list data holding only the "no completions" message
	private static String[] sNOCOMPLETES = {null};
    
    private int lastStartIndex = 0;	// start of last matching substring
    private int lastDot  = 0;		// index in text where the last match occurred

    /**
     * Return values of findIndexInList besides a row index.
     */
    private static final int NOSELECTION = -1;
    private static final int CLEANUP = -2;
    
	/**
	 * Standard constructor.
	 */
	CWTabAction() {
		// name of existing item being replaced
		super("insert-tab");
		
        fJList.setBackground(new Color(255, 249, 228));
		fJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// A border in the list's own colour gives 4 pixels of padding inside the black frame.
		Border whiteBorder = BorderFactory.createLineBorder(
				fJList.getBackground(), 4);
		Border blackBorder = BorderFactory.createLineBorder(Color.black, 2);
		
		fJList.setCellRenderer(new ImgStringCellRenderer(this)); 

		fScrollPane.setBorder(blackBorder);
		fScrollPane.setViewportBorder(whiteBorder);
		fScrollPane.setVisible(false);

		// tracks caret moves while the popup is active
		fParentCaretListener = new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if (isActiveList() ){
					if (CWTabContext.getNumMatches() < 0) {
						// No matches were found. Stop the tabbing.
						cleanup();
					}
					else {
						int dot = e.getDot();
						findInList(dot);
					}
				}
				else if( fWaitingForCompletions ) {
					// no completions found - so cleanup
					cleanup();
				}
			}
		};
		
        fDocListener  = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// have to check the position of the last write
				fWriteBeforePrompt = fCWDoc.isInOrBeforeThePrompt(e.getOffset());
			}
			
			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e); // no need to distinguish the event type
			}
			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e); // no need to distinguish the event type
			}
		};
		
		fJListMouseListener = new JListMouseListener(this);
	}

	/**
	 * Called upon a user tab character.  In many cases this class will then
	 * retrieve a set of completions from matlab.  The UI is then generated
	 * from that data.
	 */
	public void actionPerformed(ActionEvent e) {

		// Falls back to the editor kit's plain tab behaviour.
		if( !CmdWinPrefs.isTabCompleting() ) {
			// tab completing is turned off, so perform what is tab's default 
			// action
			CmdWinEditorKit.getDefaultActionByName("insert-tab").actionPerformed(e);
			return; 
		}
		
		if( this.isActiveList() ){
			// user wants to select the active item from the completion list
			processCompletionSelection();
		}
		else {
			// this is the initial tab event
			fCWView = (XCmdWndView)getTextComponent(e);
			fCWDoc = (CmdWinDocument)fCWView.getDocument();

			// fCWView and fCWDoc are set before this check so that a later cleanup acts on the
			// current view.
			if( fCommandBusy || fWaitingForCompletions ) {
				// don't allow tab completion while matlab is busy or a
				// request is pending
				return;
			}
			
			// start offset is the current location of the caret.
			XCaret caret = (XCaret)fCWView.getCaret();
			fStartOffset = caret.getDot();
			
			// Moves both dot and anchor to the insert position so no read-only text is selected.
			if( fCWDoc.isInOrBeforeThePrompt(fStartOffset) ) {
				// disallow the user from putting the caret in the read-only text,
				// but don't use CWTextView.moveCaretOut() because want the
				// selection anchor to also change
				caret.setDot(caret.getInsertDot());
				fStartOffset = caret.getInsertDot();
			}
			
			Segment tWord = new Segment();
			int posAfterPrompt = fCWDoc.getAfterThePrompt();
			
			try {
				// Text from the end of the prompt to the caret; its length is 0 when the caret is
				// at the prompt.
				fCWDoc.getText(posAfterPrompt, 
							 fStartOffset - posAfterPrompt, tWord);
			} catch (BadLocationException e1) {
				Log.logException(e1);
				return;
			}	
			
			// With nothing to complete, the "no completions" message is shown instead of asking
			// MATLAB.
			if( CmdWinEditorKit.isWhitespace(tWord) ) {
				setNoCompletionMsg();
				return;
			}
			
			// This is the caret's position in the segment's array, which need not start at 0. For
			// example, begin index 10, prompt end 100 and caret 105 give 15.
			int fullOffset = tWord.getBeginIndex() +
							 (fStartOffset - posAfterPrompt ) ;

			int tokenStart = getWordStart(tWord, fullOffset);
			
			if( tokenStart == -1 ) {
				// no tokens to be tabbing -- flag error
				String t_msg = "Unable to find value for offset to whole word in tab completion";
				Log.printLn(t_msg);
				return;
			}
			
			// now that we know the token start, we can set the offset word start
			fWordOffset = fStartOffset - (fullOffset - tokenStart);
			// The matcher is the whole text from the prompt to the caret, not just the token.
			fMatcher = tWord.toString();

			if( !CmdWinMLIF.isFake() ) {
				// get list of completions from matlab for this string
				fWaitingForCompletions = true;
				
				// Listens before the request is queued, so any write in or before the prompt while
				// waiting sets fWriteBeforePrompt and cancels the completion.
				fCWDoc.addDocumentListener(fDocListener);

				if( !fCommandBusy && !fWriteBeforePrompt ) {
					sMatlab.whenMatlabReady(fTabAllHandler);
				}
				else {
					cleanup(); // matlab busy
				}
			}
  		
		}
	}
	
	/**
	 * Should be called anytime the tabbing popup is closed or when the code
	 * knows it is finished trying to receive data from matlab.
	 */
	final void cleanup() {
		fWaitingForCompletions = false;
		lastDot = 0;
        lastStartIndex = 0;
		
		// Removing listeners that are not registered has no effect, so cleanup may run more than
		// once. It requires fCWView and fCWDoc from an earlier tab press.
		if( this.isActiveList() ) {
			removePopup();
		}
		
		fCWView.removeCaretListener(fParentCaretListener);
		fCWDoc.removeDocumentListener(fDocListener);
		fWriteBeforePrompt = false;
	}
	
	
	void enter(ActionEvent e) {
		// user wants to select the active item from the completion list
		if( isActiveList() ){
			processCompletionSelection();
		}
	}
	
	void escape(ActionEvent e) {
		if( isActive() ) {
			cleanup();
		}
	}
	
    /**
     * Find a substring contained in an array of strings.  This method
     * expects array to be ordered.
     *
     * @param head String to search for in array
     * @param index index in document where 'head' occurs
     *
     * @return index of array item containing 'head', or
     *         -1 for no selection or
     *         -2 if 'head' is the last matched item followed by a
     *         space, '(' or '.'
     */

	private int findIndexInList(String head, int index) {
	
		int startIndex = 0;

		// Typing one more character moves the caret by exactly one, so the search resumes at the
		// last match. The list is ordered, so a longer prefix cannot match any earlier entry. For
		// example, lastDot 20 and index 21 start at lastStartIndex; any other jump searches from
		// 0.
		if (index == (lastDot + 1)) {
		    // then they've typed additional stuff since the last call -
			// so we need to search only a subset of the list
			startIndex = lastStartIndex;
		}

		lastDot = index;
        head = head.toUpperCase();

		for (int i = startIndex; i < fData.length; i++) {
			if (fData[i].toUpperCase().startsWith(head ) ) {
				lastStartIndex = i;
				return i;
			}
		}

		// Match was not found.
		// namely, if the head has a terminating space, 
		//  period or '(', it would not be found above.

		int len = head.length();
		
		// An empty head throws here. findInList catches the exception and cleans up.
		char finalC = head.charAt( len - 1 );
		if ((finalC != ' ') && (finalC != '(') && (finalC != '.'))
			return -1;
        
        // Reached only when the text ends in ' ', '(' or '.'. If the text minus that character
        // equals the last matched entry, for example "PLOT(" against "plot", the word is already
        // complete and the caller closes the popup.
        if (fData[lastStartIndex].toUpperCase().equals(head.substring(0,len-1))) {
            return CLEANUP;
        }

        return - 1;
	}

	/**
	 * Finds a string in the list.
	 * 
	 * @param dot the current location of the dot
	 */
	private void findInList(int dot) {
		
		// Backing up before the tab point ends completion.
		if( dot < fStartOffset ) {
			// they have backed up to before where tab was pressed
			cleanup();
			return;
		}

		// Message lists get no icon in their rows.
		if (CWTabContext.getNumMatches() < 0) {
			// No matches were found - clear the icon
			fFuncImage = null;
			return;
		}

		Segment tWordString = new Segment();
		
		try {
			fCWDoc.getText(fWordOffset, 
						 dot - fWordOffset, tWordString);
		} catch (BadLocationException e1) {
			Log.logException(e1);
			cleanup();
			return;
		}	
		
		String textFragment = tWordString.toString();
		
		int index = 0;
		try {
			// Exceptions from matching, such as on empty text, close the popup instead of
			// propagating.
			index = findIndexInList(textFragment, dot);
		}
		catch (Exception ex) {
			Log.logException(ex);
			cleanup();
			return;
		}
		
		if( index == NOSELECTION ) {
			// no matches
			fJList.clearSelection();
			return;
		}
		else if ((index == CLEANUP)) {
			cleanup();
			return;
		}

		fJList.setSelectedIndex(index);
		fJList.ensureIndexIsVisible(index);
	}

	/**
	 * Moves the word offset forward until the text from it up to the given
	 * offset is a prefix of the first completion.
	 * 
	 * @param fullOffset end of the text being matched
	 */
	private void maybeFixUpTokenBoundary(int fullOffset) {
		boolean foundNewWordOffset = false;
		
		// -- fix up the fWordOffset value so that the match offsets are computed
		// using the largest possible whole token string.  This means that if 
		// we are editing in the middle of command or its arguments, the 
		// subset matches will be computed using the whole token, rather than
		// just a fragment of the token.
		while( !foundNewWordOffset && (fullOffset != fWordOffset) ) {
			Segment tWordString = null;
			
			try {
				tWordString = new Segment();
				fCWDoc.getText(fWordOffset, 
							 fullOffset - fWordOffset, tWordString);
				if( fData[0].toUpperCase().startsWith(tWordString.toString().toUpperCase() ) ) {
					foundNewWordOffset = true;
				}
			} catch (BadLocationException e1) {
				Log.logException(e1);
			}	
			
			if( !foundNewWordOffset )
				fWordOffset = fWordOffset + 1;
		}
	}
	
	static CWTabAction getInstance() {
		return sCWTabAction;
	}
	
	boolean isActive() {
		// Stays true while a multi-match popup is open, until cleanup.
		return fWaitingForCompletions;
	}
	
	boolean isActiveList() {
		return (fScrollPane != null && fScrollPane.isVisible());
	}
	
    /**
     * Backs up from 'index' to find the start of the word being completed.
     * A word starts after a quote, '(', space, the platform's file
     * separator, '!' or '~'.
     *
     * @param tWordString text segment within which to find the word start
     * @param index index into text segment
     *
     * @return index just after the separator, or the segment's begin
     *         index if no separator was found
     */
    
    static int getWordStart(Segment tWordString, int index) {
        int separatorIndex = -1;

		tWordString.setIndex(index);

		char c = Segment.DONE;
        // Scans backwards from index. The result is the array index after the separator, so for
        // "x=a(b" with index 5 it is 4.
        while ((c = tWordString.previous()) != Segment.DONE) {
			if (c == '\'' || c == '(' || c == ' ' || c == File.separatorChar 
					      || c == '!' || c == '~')
			{
			    // backed up for word start from 'index'
				separatorIndex = tWordString.getIndex() + 1;
				break;
			}
		}

		if( c == Segment.DONE ) {
			separatorIndex = tWordString.getBeginIndex();
		}
		return separatorIndex;
	}
	
	// forwards a navigation command to the completion list
	void navigate(String strArg){
		fJList.navigate(strArg);
	}
	
	private void processCompletionSelection() {
		if( fCommandBusy || fWriteBeforePrompt ) {
			cleanup(); // matlab went busy in the meantime
			return;
		}

		if( fJList.isSelectionEmpty() ) {
			cleanup();
			return;
		}
		
		if (CWTabContext.getNumMatches() < 0) {
			cleanup();
			return;
		}
			
		
		// Asks MATLAB to form the completion for the selected row; the popup is removed first.
		if (CWTabContext.getNumMatches() > 1) {
			int ind = fJList.getSelectedIndex();
			
			Assert._assert( ind != -1 );
            Assert._assert( fCWView != null );
			
			// remove popup & listener before insertion for down to
			// word case to get highlight in correct position
			removePopup();
			
			fTabIndexHandler.setIndex(ind);
			sMatlab.whenMatlabReady(fTabIndexHandler);
		}
	}
	
	
	private void removePopup(){
		// hide the popup
		if( fScrollPane != null ) {
			fScrollPane.setVisible(false);
		}
		
		fJList.removeMouseListener(fJListMouseListener);
		
		JComponent jc = fCWView.getScrollPane();
		// Both the view and its scroll pane were registered, so both are removed.
		fCWView.removeComponentListener(fComponentAdapter);
		jc.removeComponentListener(fComponentAdapter);
		fCWView.removeFocusListener(fFocusListener);
		fJList.removeListSelectionListener(fLSL);
		
		fCWView.requestFocusInWindow();
	}
	
	private class TabAllHandler implements Runnable {
		public void run() {
			try {
				// returns all the completions for the partial name
			    // sent over
				fData = sMatlab.mtFindAllTabCompletions(fMatcher);
			} catch (Exception excpt) {
				Log.logException(excpt);
				cleanup();
			}
			EventQueue.invokeLater(new CompleteUI());
		}
	}
	
	private class TabIndexHandler implements Runnable {
		public void run() {
			try {
				// get the completion for the selected entry
				fCompletion = sMatlab.
					mtFormTabCompletion(index);
			} catch (Exception excpt) {
				Log.logException(excpt);
				cleanup();
			}
			// After a failure, cleanup has cleared fWaitingForCompletions, so
			// ReceivedFormedCompletion inserts nothing.
			EventQueue.invokeLater(new ReceivedFormedCompletion());
		}
		
		void setIndex(int i) {
			index = i;
		}
		
		private int index;
	}
	
	public void stateChanged( ChangeEvent event ) {
		MLExecutionEvent e = (MLExecutionEvent)event;
		fCommandBusy = e.isCommandBusy();
	}
	
	// assume this method is called from within the event dispatch thread
	// and so no additional wrapping is required
	private void setNoCompletionMsg() {
		// The message is loaded once into the shared static array.
		if( sNOCOMPLETES[0] == null ) {
			sNOCOMPLETES[0] = sRes.getString("cwtc.nocompletes");
		}
		fData = sNOCOMPLETES;
		// A negative match count marks the list as holding only the message. Other code checks for
		// it with getNumMatches() < 0.
		CWTabContext.setNumberOfMatches(-1); // we'll fake it
		CWTabContext.setFoundCompletion(null);
		fWaitingForCompletions = true;
		new CompleteUI().run();
	}
	
	class CompleteUI implements Runnable {
		public void run() {
			// The list is shown only while fWaitingForCompletions is set; otherwise this only
			// cleans up.
			if( !fWaitingForCompletions ){
				// no longer waiting for the data, so don't bother showing.
				// But it is still good to cleanup.
				cleanup();
				return;
			}

			String[] data = fData;

			if( fCommandBusy || fWriteBeforePrompt ) {
				cleanup(); // matlab went busy in the meantime
				return;
			}

			int numMatches = CWTabContext.getNumMatches();
			// -1 means only the "no completions" message is shown, so no text is inserted.
			if( numMatches != -1 ) {
		
				if( numMatches == 0 ) {
					setNoCompletionMsg();
					return;
				}
				
				// here with matches found --> pop up tabbing dialog
				
				// fill in the common characters actually insert them into document
				String commonChars = CWTabContext.getFoundString();
				// The characters common to all matches go in at the caret before the list is
				// shown.
				if( (commonChars != null) && (commonChars.length() != 0) ) {
					int posn = fCWView.getCaret().getDot();
					try {
						fCWDoc.insertString(posn, commonChars, null);
					} catch (Exception e) {
						cleanup();
					}
				}

				// With one match the inserted characters complete the word, so no list is needed.
				if( numMatches == 1 ) {
					cleanup();
					return;
				}
				
				if (fData == null) {
					cleanup();
					setNoCompletionMsg();
					return;
				}
			}
			else {
				// only the "no completions" message is shown
				fWaitingForCompletions = false;
			}
			
			fJList.setFont(fCWView.getFont());
			fJList.setListData(data);
			fScrollPane.getViewport().setView(fJList);
			
			Rectangle cursorScreenPos = null;
			try {
				cursorScreenPos = fCWView.modelToView(fStartOffset);
			} catch (BadLocationException e) {
				cleanup();
				return;
			}
			
			// find the top-level frame holding the command window
			Container container = 
					SwingUtilities.getAncestorOfClass(
					             jFrameClass == null ?
					                             jFrameClass = loadClass("javax.swing.JFrame") : jFrameClass, fCWView);

			if( container == null ) {
				Log.printLn("CWTabAction: Can't find JFrame ancestor for tab complete");
				return;
			}
			
		    // Add the listbox to a top-level container.
		    JLayeredPane lp = ((JFrame)container).getLayeredPane();
		    
		    // The scroll pane is added to a layered pane, on the popup layer, only when the frame
		    // changes.
		    if( lp != fLastLP ) {
		    	// the command window is now in another frame - so we need
		    	// to remove the old window and switch to the new one
		    	fLastLP = lp;
		    	
		    	if( fLastLP != null ) {
				    lp.remove(fScrollPane);
				}
				
			    lp.setLayer(fScrollPane, JLayeredPane.POPUP_LAYER.intValue(), 0);
			    lp.add(fScrollPane);
			}

		    Dimension newListSize = fScrollPane.getPreferredSize();
		    Dimension desktopDim = lp.getSize();
				    
		    // don't move rectangle, because we want to maintain the same
		    // "original" size for calculations. we'll allocate another data
		    // structure for the popup list
		    Rectangle containerRectangle = 
		        SwingUtilities.convertRectangle(fCWView, cursorScreenPos, lp);
		    
		    Point popUpLocation = new Point();

		    // A cursor in the lower half puts the list above the line, otherwise below. For
		    // example, pane height 600 and y 400 give y 400 minus the list height.
		    if( containerRectangle.y > (desktopDim.height/2) ) {
		    	// at bottom of window  
		    	popUpLocation.y = containerRectangle.y - newListSize.height;
		    }
		    else {
		    	// at top of window 
		    	popUpLocation.y = containerRectangle.y + containerRectangle.height;
		    }
		    
		    // Keeps the right edge inside the pane. Width 800, x 700 and list width 200 give x
		    // 600.
		    if( (containerRectangle.x + newListSize.width) > desktopDim.width ) {
		    	// won't fit on screen where currently positioned
		    	popUpLocation.x = desktopDim.width - newListSize.width;
		    }
		    else {
		    	// no problem let's leave it where it as relative to the current text
		    	popUpLocation.x = containerRectangle.x + containerRectangle.width;
		    }
		    
		    fScrollPane.setBounds( popUpLocation.x, popUpLocation.y, 
                                   newListSize.width, newListSize.height );
		    fScrollPane.setVisible(true);

            // popup should list specific entry where numMatches > 1
			if (numMatches > 1) {
				// widen the word offset to the whole token
				maybeFixUpTokenBoundary(fStartOffset);

				// Roll down list to selected entry
				findInList(fStartOffset);
			}
			else {
				// The listener is created once and reused. It clears every selection, so
				// single-match and message lists never show one.
				if( fLSL == null ) {
					// keeps the list from showing a selection
					fLSL = new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent event) {
							fJList.clearSelection();
						}    
					};
				}
				
				fJList.addListSelectionListener(fLSL);
			}

		    // close the popup when the text pane is resized, moved or hidden
		    if( fComponentAdapter == null ) {
			    fComponentAdapter = new ComponentAdapter() {
			        public void componentResized(ComponentEvent e){
			        	cleanup();
			        }
			        
			        public void componentMoved(ComponentEvent e){
			        	cleanup();
			        }
			        
			        public void componentHidden(ComponentEvent e){
			        	cleanup();
			        }
			    };
		    }
		    
		    if( fFocusListener == null ) {
			    fFocusListener = new FocusListener(){
			        public void focusGained(FocusEvent e){
			        }
			        public void focusLost(FocusEvent e){
			        	// Focus moving into the list itself, as on a click, keeps the popup open.
			        	if (e.getOppositeComponent() != fJList) {
			        		cleanup();
			        	}
			        }
			    };
		    }
		    
		    JComponent scrollPane = fCWView.getScrollPane();
		    fCWView.addCaretListener(fParentCaretListener);
		    fCWView.addComponentListener(fComponentAdapter);
		    
		    // resizing the viewport would get missed above
		    scrollPane.addComponentListener(fComponentAdapter);
		    
		    fJList.addMouseListener(fJListMouseListener);
		    
		    // Focus stays in the text so typing keeps filtering the list.
		    fCWView.requestFocusInWindow();
		    fCWView.addFocusListener(fFocusListener);
		}
	}

	class ReceivedFormedCompletion implements Runnable {
		public void run() {
			if( fWaitingForCompletions ) {
				// Text typed between the tab point and the caret while the list was open is
				// replaced. For example, tab at 105 and caret at 107 remove two characters, then
				// insert the completion at 105.
				int endOffset = fCWView.getCaret().getDot();
				// need to replace the selected portion of the document with the matched string
				try {
					if( fStartOffset < endOffset ) {
						// ok did we actually have a selection when they hit <tab>?
						fCWDoc.remove(fStartOffset, endOffset-fStartOffset);
					}

					fCWDoc.insertString( fStartOffset, fCompletion, null );
				} catch (Exception e1) {
					Log.logException(e1);
					cleanup();
					return;
				} 
			}

			cleanup();
		}
	}
    
    private static class ImgStringCellRenderer extends JLabel implements ListCellRenderer {
        
        private ImgStringCellRenderer(final CWTabAction owner) {
            this.owner = owner;
        }
        
		public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {
           
			String tokenString = value.toString();
			setText(tokenString);
			
			ImageIcon img = owner.fFuncImage;
			setIcon(owner.fFuncImage);

			if( isSelected ) {
			    setBackground(list.getSelectionBackground());
			    setForeground(list.getSelectionForeground());
			}
			else {
			    setBackground(list.getBackground());
			    setForeground(list.getForeground());
			}

			setEnabled(list.isEnabled());
			setFont(list.getFont());

			setOpaque(true);

		    return this;
		}
        
        private final CWTabAction owner;
	}
	
    // completion list showing at most 8 rows at a time
    private static class CWJList extends JList {
    	private CWJList(final CWTabAction owner) {
    		this.owner = owner;
    	}

        // visible row count for the completion list UI
        public int getVisibleRowCount() {
        	// Shows one row per entry up to 8. For example, 3 entries give 3 rows and 20 give 8.
        	int listSize = this.getModel().getSize();
        	if( listSize > 8 ) return 8;
        	return listSize;
        }

        void navigate( String commandTag ) {
            // A synthetic key press is fed to the list's own key handling, so its bindings move
            // the selection. VK_DOWN is replaced below.
            KeyEvent kEvent = new KeyEvent(this,
                                           KeyEvent.KEY_PRESSED,
                                           0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);

            if (commandTag.equals("caret-down")) {
                kEvent.setKeyCode(KeyEvent.VK_DOWN);
            } else if (commandTag.equals("caret-up")) {
                kEvent.setKeyCode(KeyEvent.VK_UP);
            } else if (commandTag.equals("caret-end") || 
            		   commandTag.equals("caret-end-line"))
            {
                kEvent.setKeyCode(KeyEvent.VK_END);
            } else if (commandTag.equals("caret-begin") || 
            		   commandTag.equals("caret-begin-line"))
            {
                kEvent.setKeyCode(KeyEvent.VK_HOME);
            } else if (commandTag.equals("page-up")) {
                kEvent.setKeyCode(KeyEvent.VK_PAGE_UP);
            } else if (commandTag.equals("page-down")) {
                kEvent.setKeyCode(KeyEvent.VK_PAGE_DOWN);
            } else if (commandTag.equals("ctrlc-action")) {
                // Ctrl-C closes the completion instead of moving the selection.
                owner.cleanup();
                return;
            } else {
            	// unsupported command
                Log.printLn("CWTabAction.navigate: unexpected arg");
                return;
            }
            processKeyEvent(kEvent);
        }
            
        private final CWTabAction owner;
    }
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing class is reported as an Error rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static class JListMouseListener extends MouseAdapter {
		
		private JListMouseListener(final CWTabAction owner) {
			this.owner = owner;
		}
		
    	public void mousePressed(MouseEvent me) {
    		// Pressing on a message-only list closes it.
    		if( CWTabContext.getNumMatches() < 0 ) {
    			// the list holds no real completions
    			owner.cleanup();
    		}
    	}

    	public void mouseReleased(MouseEvent me) {
    		// focus needs to be restored to the command window so the user
    		// can continue typing
    		owner.fCWView.requestFocusInWindow();
    	}
    	
    	public void mouseClicked(MouseEvent e) {
    		// A double click acts like Enter.
    		if( e.getClickCount() > 1 ) {
    			// user has double clicked at this location -- we'll interpret
    			// this as a <enter> key (which selects the current item in the
    			// list and enters it into the command window)
    			owner.processCompletionSelection();
    		}
    	}

		private final CWTabAction owner;
	}
	
    static Class jFrameClass;
}
