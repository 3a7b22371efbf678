package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.AttributedCharacters;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.TextPrintPanel;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.text.print.PrintableTextDocument;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.nio.CharBuffer;
import java.text.AttributedCharacterIterator;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;

/**
 * This is the special Document for the CmdWin. It is declared as a singleton,
 * because there is a single process command window. This Class maintains the
 * current prompt and handles insertion before the prompt. Within the Document
 * model, all prompts are type String.
 */
public class CmdWinDocument extends PlainDocument implements PrintableTextDocument {

	//Current prompt position
	private int fPromptOffset = -1;

	//Currently visible prompt
	private Prompt fInUsePrompt = Prompt.NULL_PROMPT; 

	//String of the in use prompt
	private String fInUsePromptText = fInUsePrompt.toString();

	//Current prompt to be painted at end of text
	private Prompt fPrompt = Prompt.NULL_PROMPT;

	//Flag enabling syntax highlighting updates.
	private boolean fUserInitialized = false;

	//Regular expressions for hyperlink syntax
	private static final Pattern REXEXP_HYPERLINK_START =
		Pattern.compile("<a\\s+href\\s*=\\s*\"");
	private static final Pattern REXEXP_HYPERLINK_END =
		Pattern.compile("</a>");

	//If the document is inserting text before the prompt region.
	private static boolean sBeforePrompt = false;

	//Print text
	private static int sPrintRangeStart = 0;
	private static int sPrintRangeEnd = 0;
	private static int sLastPrintEndPos = 0;
	private static boolean sPrintingDone = true;
	private static int sPrintLineCount = 1;
	private static int sPrintCurrentLine = 1;
	private static Segment sPrintingSegment;

	//Incremental Search support.
	private String fLastIncString;
	private int fLastIncLoc = 0;
	private int fLastIncLength = 0;
	private int fWrapCounter;
	private boolean fFirstInc = true;
	private int fFirstIncPos = -1;
	private boolean fWrapped = false;

	//Does this need to be colorized.
	private boolean fShouldSyntaxColorize = false;

	//Maximum number of lines in the command window
	private static int sMaxLines = 5000;
	/**
	 * Set once the over-length message has been inserted for the current line.
	 */
	private boolean fTruncated = false;

	//Empty buffer used when removing text
	private static final char[] sEmpty = new char[0];

	//Special characters and hyperlinks found in the last processed output.
	private static Vector<SpecialCharacter> sSpecialCharacters = new Vector<SpecialCharacter>();
	private static Vector<HtmlLink> sHtmlLinkObject = new Vector<HtmlLink>();

	//Hotlink tag id
	private static final String LINK_ID = "CWLink";

	//Error tag id
	private static final String ERROR_ID = ColorPrefs.M_CATEGORIES[5];

	//Maximum line length allowed (in characters) in a command window text line
	private static int sMaxLineLength = 25000;

	//PlainDocument is not helpful in keeping track of state across removes and
	//inserts.
	private int fUnmatchedLTPos = -1; // "<" unmatched at this position
	// in previous use of this document.
	private int fContinueOffset = -1; // This stores the offset we've last looked
	//at.

	//Singleton document variables.
	private static final AbstractDocument.Content sContent = new CWContent();
	private static ResourceBundle sRes =
	    ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
	/**
	 * Static fields initialize in textual order, so this line must follow sContent and
	 * sMaxLineLength. Otherwise the constructor would get null content, or a later initializer
	 * would overwrite its sMaxLineLength setting.
	 */
	private static final CmdWinDocument sCWDoc = new CmdWinDocument(sContent);

	/**
	 * Constructor for the singleton CmdWinDocument. Manages prompt region within
	 * the document.
	 * @param content - Content model for the document.
	 */
	private CmdWinDocument(AbstractDocument.Content content) {
		super(content);

		String temp = System.getProperty("mathworks.cmdwin.maxlinelen");
		if (temp != null) {

			// The property must be a decimal int; a non-numeric value throws NumberFormatException
			// while the singleton is created.
			sMaxLineLength = new Integer(temp).intValue();
		}

		this.addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {

				// Any insert, remove or change made while sBeforePrompt is set has its undoable
				// edit killed, so output, prompt and clear changes can never be undone. The cast
				// requires the document's own DefaultDocumentEvent.
				if (sBeforePrompt) {
					((AbstractDocument.DefaultDocumentEvent)e).die();
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				insertUpdate(e);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				insertUpdate(e);
			}
		});
	}

	/**
	 * Adds an AttributeSet to the elements that cover the range of the specified
	 * start and end offsets.
	 * Note: This doesn't add the attributes to characters in the text itself.
	 */
	private void addAttributesToElements(int startOffset,
	                                       int endOffset,
	                                       Object[] attr,
	                                       boolean removeExisting) {
		addAttributesToElements(startOffset,
		                        endOffset,
		                        attr,
		                        null,
		                        null,
		                        removeExisting);
	}

	/**
	 * Adds an AttributeSet to the elements that cover the range of the specified
	 * start and end offsets.  This method applies the html attribute to in general
	 * operate on the html attribute to chars in the range of the specified start
	 * and end offsets.  This method exists so it can be used as a companion method to
	 * addHtmlAttributes.
	 * Note: This doesn't add the attributes to characters in the text itself.
	 *
	 */
	private void addAttributesToElements(int startOffset,
	                                       int endOffset,
	                                       Object[] attr,
	                                       int[] htmlStart,
	                                       Object[] htmlLoc,
	                                       boolean removeExisting) {
		//Find the root element and start and end elements.
		writeLock();

		try {
			Element root = getDefaultRootElement();
			assert root != null : "The root element of the document cannot be null";

			int startElemIndex = root.getElementIndex(startOffset);
			int endElemIndex = root.getElementIndex(endOffset);
			int startElemOffset = root.getElement(startElemIndex).getStartOffset();
			int currentPromptOffset = getPromptOffset();
			int lenPastAdded = currentPromptOffset - startElemOffset;

			if (attr != null) {
				int promptElemIndex = root.getElementIndex(currentPromptOffset);
				// attr is {int[] token starts, String[] token ids}. The starts and htmlStart are
				// changed in place, so callers must not reuse these arrays.
				int[] promptOffsets = (int[])attr[0];
				if (promptElemIndex == startElemIndex) {
					for (int i = 0; i < promptOffsets.length; i++) {

						if (promptOffsets[i] + startOffset > currentPromptOffset) {
							// Starts relative to the tokenized text become relative to the line
							// start. Example: a line at 100 with a 3-char prompt at 100 and text
							// from 103 turns a token at 2 into 2 + 3 + 0 = 5, i.e. offset 105.
							promptOffsets[i] += getInUsePromptLength() + lenPastAdded;
						}

						if (htmlStart != null) {
							if ((htmlStart[i] != -1) &&
							    (htmlStart[i] + startOffset > currentPromptOffset)) {
								htmlStart[i] += getInUsePromptLength() + lenPastAdded;
							}
						}
					}
				}
			}

			for (int i = startElemIndex; i <= endElemIndex; i++) {
				Element elem = root.getElement(i);

				//Find the element associated with a range.
				if (elem instanceof AbstractDocument.LeafElement) {
					AbstractDocument.LeafElement curElem = (AbstractDocument.LeafElement)elem;

					//Remove the attributes if necessary
					if (removeExisting && (lenPastAdded >= 0)) {
						// When the prompt is at or after this line's start, tokens past the prompt
						// are cut before new ones are merged. When the line starts after the
						// prompt, its attributes are cleared.
						removeAttributesAfterPosition(currentPromptOffset, lenPastAdded);
					}
					else if (removeExisting && (lenPastAdded < 0)) {
						removeAttributes(startOffset);
					}

					addNewAttributesToElement(curElem, attr, htmlStart, htmlLoc, lenPastAdded);
				}
			}
		}
		finally {
			writeUnlock();
		}
	}

	/**
	 * Adds a HotLink attribute to the elements and their
	 * positions that cover the range specified at TextPositions offset through
	 * offset+length. This doesn't actually add characters to the document.
	 * @param offset - position
	 * @param length - number of chars to apply to attributes
	 * @param link - location of the link, or null for none
	 * @param isError - whether the text is error output
	 */
	private void addHtmlAttribute(int offset,
	                                int length,
	                                String link,
	                                boolean isError) {
		//Return if nothing has to be colorized.
		if (length == 0) {
			return;
		}

		String id = isError ? ERROR_ID : LINK_ID;
		String htmlLoc = (isError ? ERROR_ID : null);

		//Find the root element and start and end elements.
		Element root = getDefaultRootElement();
		assert root != null : "The root element of the document cannot be null";

		int startElemIndex = root.getElementIndex(offset);
		int endElemIndex = root.getElementIndex(offset + length);

		for (int i = startElemIndex; i <= endElemIndex; i++) {
			Element elem = root.getElement(i);
			int startElemOffset = elem.getStartOffset();
			int promptStart = getPromptOffset() -
			    root.getElement(startElemIndex).getStartOffset();
			int hotLinkStart = (link == null ? -1 : offset - startElemOffset);

			//Find the element associated with a range.
			if (elem instanceof AbstractDocument.LeafElement) {
				AbstractDocument.LeafElement curElem = (AbstractDocument.LeafElement)elem;

				// This builds two tokens: the link id at the link start, and at the link end
				// either the error id or null, which returns the rest of the line to default
				// color. Example: a line at 200, offset 210 and length 5 give starts {10, 15}.
				Object[] hotLinkParams = new Object[] {
					new int[] {
						offset - startElemOffset,
						length + offset - startElemOffset
					},
					new String[] {id, htmlLoc}
				};
				// Only the first token carries a link start, so only the link text is clickable;
				// with no link, both entries are -1.
				int[] linkStart = new int[] {hotLinkStart, -1};
				String[] linkLoc = new String[] {link, null};

				addNewAttributesToElement(curElem,
				                          hotLinkParams,
				                          linkStart,
				                          new Object[] {hotLinkParams[0], linkLoc},
				                          promptStart);
			}
		}
	}

	/**
	 * Removes and adds in the attributes associated with a line.  This is necessary
	 * because the order of the tokens, the numTokens, and the tokenLocs must each
	 * be in ascending order.  Every addition when multiple lines of text are inserted
	 * via a paste or an insert must be updated.
	 */
	private void addNewAttributesToElement(AbstractDocument.LeafElement curElem,
	                                         Object[] syntaxTokens,
	                                         int[] htmlStart,
	                                         Object[] htmlLoc,
	                                         int newPromptPos) {
		//If the curElem  already contains attributes, increment token offsets
		//by the length to prompt.
		Object[] atts = (Object[])curElem.getAttribute("SyntaxTokens");
		int[] curHtmlStart = (int[])curElem.getAttribute("LinkStartTokens");

		Object[] curHtmlLoc = (Object[])curElem.getAttribute("HtmlLink");
		// All attributes are removed and rebuilt from the merged arrays. SyntaxTokens,
		// LinkStartTokens (one per token, -1 for no link) and HtmlLink ({starts, locations}) must
		// stay ascending and parallel, because getLinks indexes them together.
		curElem.removeAttributes(curElem.getAttributes());

		//Merge them.
		if ((atts != null) && (newPromptPos != 0)) {
			// Old tokens are merged only when the prompt is not at the line start; with the prompt
			// at position 0 the new tokens replace them.
			syntaxTokens =
			    CmdWinDocumentUtilities.mergeColors(atts,
			                                        (int[])syntaxTokens[0],
			                                        (String[])syntaxTokens[1]);
		}

		if (curHtmlStart != null) {
			htmlStart = CmdWinDocumentUtilities.mergeUnderlines(curHtmlStart,
			                                                    htmlStart,
			                                                    (int[])syntaxTokens[0]);
		}

		if (curHtmlLoc != null) {
			htmlLoc = CmdWinDocumentUtilities.mergeLinkLocs(curHtmlLoc,
			                                                htmlLoc,
			                                                (int[])syntaxTokens[0]);
		}

		if (syntaxTokens != null) {
			curElem.addAttribute("SyntaxTokens",
			                     syntaxTokens);
		}

		if (htmlLoc != null) {
			curElem.addAttribute("HtmlLink",
			                     htmlLoc);
		}

		if (htmlStart != null) {
			curElem.addAttribute("LinkStartTokens",
			                     htmlStart);
		}
	}

	/**
	 * Appends a prompt to the document at the end
	 */
	void appendPrompt() throws BadLocationException {
		int promptLine = this.getPromptLineEndOffset(true);

		if (promptLine == -1) {
			throw new BadLocationException("Can't get offset for append prompt",
			                               promptLine);
		}

		//Append prompt at end.
		insertPrompt(promptLine);
	}

	/**
	 * Queues the characters of the buffer to be inserted before the prompt
	 * on the event dispatch thread.
	 *
	 * @param buf - from FlushOutputStream.
	 * @param offset - position in buffer of the first character.
	 * @param size - number of characters to insert.
	 */
	static void flushBuffer(char[] buf, int offset, int size, boolean isError) {
		if (size == 0) {
			return;
		}

		FlushRunnable.addTextAndInvoke(buf, offset, size, isError);
	}

	/**
	 * This makes the current FlushRunnable not a good candidate for another buffer
	 * processing.
	 */
	static void closeText() {
		FlushRunnable.finishCurrentRunnable();
	}

	/**
	 * A runnable which collects output text and inserts it before the prompt
	 * via <code>insertBeforePrompt</code>. It is always run from an
	 * <code>EventQueue.invokeLater</code> block to ensure thread safety in Swing.
	 */
	private static class FlushRunnable implements Runnable {

		private static final int FLUSH_BUFFER_SIZE = 8092;
		private static final int MAX_NUMBER_RUNNABLES = 10;
		private static int sFlushRunnableInQueue = 0;
		private static final Object sQueueLock = new Object();
		private static FlushRunnable sFlushRunnableInstance = null;
		private static final AWTUtilities.MatlabWait waiter = new AWTUtilities.MatlabWait();
		private final char[] fBuffer;
		private int fSize = 0;
		private int fInvoke = 0;
		private final Type fType;

		private enum Type {PLAIN, ERROR}

		private FlushRunnable(int size, Type type) {
			fBuffer = new char[size];
			fType = type;
		}

		private synchronized void addText(char[] buffer, int offset, int charsRead) {
			assert hasRoom(charsRead);
			System.arraycopy(buffer, offset, this.fBuffer, fSize, charsRead);
			fSize += charsRead;
			invoke();
		}

		private synchronized boolean hasRoom(int bufSize) {
			return fSize + bufSize <= fBuffer.length;
		}

		private void invoke() {
			// fInvoke counts adds since the last run, and only the first add posts to the event
			// queue. Later adds go into the same buffer before it runs.
			if (fInvoke++ == 0) {
				synchronized (sQueueLock) {
					++sFlushRunnableInQueue;
				}
				EventQueue.invokeLater(this);
			}
		}

		public static synchronized void finishCurrentRunnable() {
			// Dropping the reference makes the next text start a new buffer; a runnable already
			// queued still runs.
			sFlushRunnableInstance = null;
		}

		public static void addTextAndInvoke(char[] buf, int offset, int size, boolean isError) {
			addTextAndInvoke(buf, offset, size, isError ? Type.ERROR : Type.PLAIN);
		}

		public static synchronized void addTextAndInvoke(char[] buf, int offset, int size, Type type) {
			// Back-pressure: with more than 10 runnables queued, the producer waits up to 500 ms
			// for run to release it. The wait holds the class lock, so other producers wait too.
			if (sFlushRunnableInQueue > MAX_NUMBER_RUNNABLES) {
				try {
					waiter.attempt(500);
				}
				catch (InterruptedException e) {
					//Do Nothing
				}
			}

			getCurrent(type, size).addText(buf, offset, size);
		}

		private static synchronized FlushRunnable getCurrent(Type type, int size) {
			// Plain and error text never share a buffer, so each insert is wholly one type. A type
			// change or a full buffer starts a new runnable.
			if ((sFlushRunnableInstance == null) ||
			    (sFlushRunnableInstance.fType != type) ||
			    (!sFlushRunnableInstance.hasRoom(size))) {
				// A chunk larger than 8092 chars gets a buffer of its own size. For example, 20000
				// chars gives a 20000-char buffer and 100 chars gives 8092.
				sFlushRunnableInstance = new FlushRunnable(Math.max(size, FLUSH_BUFFER_SIZE), type);
			}

			return sFlushRunnableInstance;
		}

		/**
		 * run and addText lock the same instance, so text added during an insert waits and then
		 * starts a fresh batch in the reused buffer.
		 */
		public synchronized void run() {
			try {
				sCWDoc.insertBeforePrompt(fBuffer, fSize, fType == Type.ERROR);
			}
			catch (Exception e) {
				Log.logException(e);
			}
			synchronized (sQueueLock) {
				--sFlushRunnableInQueue;
			}
			// Resetting fInvoke and fSize lets this instance be reused and queued again while it
			// is still current.
			fInvoke = 0;
			fSize = 0;

			if (sFlushRunnableInQueue <= MAX_NUMBER_RUNNABLES) {
				waiter.release();
			}
		}
	}

	void shouldSyntaxHighlight(boolean shouldColorize) {
		fShouldSyntaxColorize = shouldColorize;
	}

	/**
	 * Remove all text (everything except the prompt) from the Document.
	 */
	void clear() {
		try {
			// The prompt goes in at offset 0 first, then everything after it is removed, including
			// the old prompt and any typed text. Example: length 120 with a 3-char prompt removes
			// 117 chars from offset 3.
			insertPrompt(0);
			sBeforePrompt = true;
			remove(this.getInUsePromptLength(),
			       this.getLength() - this.getInUsePromptLength());
			sBeforePrompt = false;

			// Link scanning state refers to removed text, so it is reset.
			fUnmatchedLTPos = -1;
			fContinueOffset = -1;
		}
		catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Creates a leaf element, reusing the paragraph's attributes when the new
	 * leaf starts at the paragraph start and lies within the paragraph.
	 */
	protected Element createLeafElement(Element parent, AttributeSet attrSet, int fromPos, int toPos) {
		Element pElem = null;

		try {
			pElem = getParagraphElement(fromPos);
		}
		catch (Exception e) {
		}

		// A new leaf that starts at its paragraph start and ends inside it takes the paragraph's
		// attributes, so token attributes survive PlainDocument rebuilding the line. If the lookup
		// throws, the given attributes are used.
		if ((pElem != null) &&
		    (pElem.getStartOffset() == fromPos) &&
		    (pElem.getEndOffset() - 1 >= toPos)) {
			attrSet = pElem.getAttributes();
		}

		return super.createLeafElement(parent, attrSet, fromPos, toPos);
	}

	/**
	 * Initializes printing variables.
	 */
	public void startingPrinting(int startPos, int endPos) {
		sPrintRangeStart = startPos;
		sPrintRangeEnd = endPos;

		// endPos can be greater than doc length
		if (sPrintRangeEnd > sCWDoc.getLength()) {
			sPrintRangeEnd = sCWDoc.getLength();
		}

		sLastPrintEndPos = sPrintRangeStart;
		sPrintingDone = false;
		// -1 marks the line count as not yet computed.
		sPrintLineCount = -1;
		sPrintCurrentLine = 1;

		try {
			// Snapshot the document text up to the end of the print range.
			sPrintingSegment = new Segment();
			// The snapshot starts at 0, not startPos, so positions in it stay document offsets.
			sCWDoc.getText(0, sPrintRangeEnd, sPrintingSegment);
		}
		catch (BadLocationException e) {
			Log.logException(e);
			sPrintingDone = true;
			sPrintingSegment = null;
		}	 
	}

	/**
	 * This method determines the text to print and returns and AttributedCharacterIterator
	 * to paint upon the printing thread.
	 */
	public AttributedCharacterIterator[] createPrintIterators(int maxPagesToCreate) {
		// This is called repeatedly, each call continuing from the static state; null signals the
		// end and drops the snapshot.
		if (sPrintingDone) {                
			// The last end range of printing
			sPrintingSegment = null;
			return null;
		}

		Collection<AttributedCharacterIterator> iterators = new LinkedList<AttributedCharacterIterator>();
		Font fontToPrint = CmdWinPrefs.getPrintingBodyFont();
		// Print option bit 4 turns on line numbers.
		boolean lineNumbersOn = ((CmdWinPrefs.getPrintOptions() & 4) != 0);

		//Current line number starts at one.
		if (lineNumbersOn && (sPrintLineCount == -1)) {
			// Counting newlines from the range start begins at -1, so the final failed search
			// brings the total to the number of newlines. Example: 120 newlines give 120, so
			// padWidth is 3.
			int[] tempLastLine = new int[] {0};
			int tempEndPos = sPrintRangeStart;

			while (tempEndPos != -1) {
				tempLastLine = findPattern("\n", tempEndPos, sPrintingSegment);
				tempEndPos = tempLastLine[1];
				sPrintLineCount += 1;
			}
		}

		int padWidth = Integer.valueOf(sPrintLineCount).toString().length();
		char[] buf;
		// Only print the range given between the start and end values of the segment
		sPrintingSegment.count = sPrintRangeEnd;

		// Expand the tab characters for printing.
		buf = sPrintingSegment.array;

		int startPrintPos = sLastPrintEndPos;
		int printStart = sPrintRangeStart;
		// After the first call, the tabs inside the range are already spaces, so the range end
		// grows only once.
		buf = fixTabCharactersForPrinting(buf);
		sPrintingSegment = new Segment(buf, 0, sPrintRangeEnd);
		sPrintingSegment.count = sPrintRangeEnd;

		// linesPerPage counts lines, and maxPagesToCreate caps how many lines one call emits.
		int linesPerPage = 0;
		int startLine = 0;
		char[] carriageReturn = new char[] {' '};

		// Find the range of text we are using as input on this page.
		while ((printStart != -1) && (linesPerPage < maxPagesToCreate)) {
			// Every line that is printed will have its line width incremented.
			int lineWidth = 0;
			int[] lineRange = findPattern("\n",
			                              sLastPrintEndPos,
			                              sPrintingSegment);
			printStart = lineRange[1];

			if (!sPrintingDone) {
				AttributedCharacters acs = new AttributedCharacters();

				//Put a line number on there.
				if (lineNumbersOn) {
					// Line numbers are right-aligned in padWidth columns plus one space; padWidth
					// 3 and line 7 give "  7 ".
					char[] lineNumberBuf = new char[padWidth + 1];
					Arrays.fill(lineNumberBuf, ' ');
					String lineInString = Integer.valueOf(sPrintCurrentLine).toString();
					int width = padWidth - lineInString.length();

					for (int i = 0; i < lineInString.length(); i++) {
						lineNumberBuf[width] = lineInString.charAt(i);
						width += 1;
					}

					// Append the line number to the output
					acs.append(lineNumberBuf, fontToPrint, Color.black);

					//Increment the line number
					sPrintCurrentLine += 1;
				}

				// A line reaching the range end is cut there and is the last one.
				if (lineRange[0] >= sPrintRangeEnd) {
					lineRange[0] = sPrintRangeEnd;
					printStart = -1;
				}

				// With no newline left, the line runs to the range end.
				if (lineRange[0] == -1) {
					lineRange[0] = sPrintRangeEnd;
				}

				CharBuffer bufferForTokenCount = CharBuffer.wrap(buf);
				int newLineBeforeStartPos = startPrintPos;
				do {
					newLineBeforeStartPos = findPrecedingNewLine(newLineBeforeStartPos,
					                                             bufferForTokenCount);
				}
				while (false);

				// Find the range associated with the paragraph of startPos
				Element paragraph = null;

				if (newLineBeforeStartPos == -1) {
					newLineBeforeStartPos = 0;
				}
				else {
					newLineBeforeStartPos += 1;
				}

				Element root = getDefaultRootElement();
				assert root != null : "The root element of the document cannot be null";

				int index = root.getElementIndex(startPrintPos);
				paragraph = root.getElement(index);

				// Color all the tokens and syntax highlight the pages.


				if (paragraph instanceof AbstractDocument.LeafElement) {
					AbstractDocument.LeafElement curElem = (AbstractDocument.LeafElement)paragraph;

					// Retrieve all of the colored tokens and apply their styles to the
					// text which is being written.
					Object[] atts = (Object[])curElem.getAttribute("SyntaxTokens");
					int[] htmlStart = (int[])curElem.getAttribute("LinkStartTokens");

					if (atts != null) {
						int[] tokenStarts = new int[((int[])atts[0]).length];
						System.arraycopy( 
						                 ((int[])atts[0]),
						                 0,
						                 tokenStarts,
						                 0,
						                 ((int[])atts[0]).length);
						/*
						 * Token starting points are relative to the beginning of the
						 * line, so shift them to document positions.
						 */
						for (int i = 0; i < tokenStarts.length; i++) {
							// Example: a line at 300 and a token at 4 give 304.
							tokenStarts[i] += newLineBeforeStartPos;
						}

						String[] showTokens = (String[])atts[1];
						int k = 0;
						int findingMinToken = 0;

						// Loop until you have found a token which is AFTER the
						// startPosition!
						while (((k < showTokens.length - 1)) &&
						       (tokenStarts[k] < startPrintPos) &&
						       (tokenStarts[k] < lineRange[0]) &&
						       (tokenStarts[k] < startPrintPos) &&
						       (tokenStarts[k] < lineRange[0])) {
							k += 1;
						}

						// Fill the white space between the prompt and the entered text.
						if ((newLineBeforeStartPos < startPrintPos) && (linesPerPage == 0)) {
							// Only the first line of a call can start mid-line, and spaces fill
							// its leading columns so the text keeps its position.
							char[] padding =
							    new char[startPrintPos - newLineBeforeStartPos];
							Arrays.fill(padding, ' ');
							acs.append(padding,
							           0,
							           padding.length,
							           getFontForID(null, fontToPrint),
							           getPrintingColorFromPrefs(null));
							lineWidth += padding.length;
						}

						// Print of the first token or the beginning of the line to the first
						// token or ...
						if (tokenStarts[k] > startPrintPos) {

							String previousToken = (k > 0 ? showTokens[k - 1] : null);
							int endingPos =
							    (lineRange[0] > tokenStarts[k] ?
							     tokenStarts[k] : lineRange[0]);

							// Append the text before the first token on the line.
							acs.append(buf,
							           startPrintPos,
							           endingPos - startPrintPos,
							           fontToPrint,
							           getPrintingColorFromPrefs(previousToken));
							lineWidth += endingPos - startPrintPos;
						}

						// loop through the rest of the tokens and print each.
						for (int i = k; i < showTokens.length; i++) {

							if (i < showTokens.length - 1) {
								// Print up to the end of the token or to the end of the line.
								int endingPos =
								    (lineRange[0] > tokenStarts[i + 1] ?
								     tokenStarts[i + 1] : lineRange[0]);

								// If the line has ended.
								if (lineRange[0] < tokenStarts[i]) {
									endingPos = lineRange[0];
									printStart = lineRange[1];
									break;
								}

								acs.append(buf,
								           tokenStarts[i],
								           endingPos - tokenStarts[i],
								           getFontForID(showTokens[i], fontToPrint),
								           getPrintingColorFromPrefs(showTokens[i]));
								lineWidth += tokenStarts[i + 1] - tokenStarts[i];
							}
							else {
								// Print to end of line!
								if (lineRange[0] > tokenStarts[i]) {
									// If we are at a carriage return.
									if ((buf[tokenStarts[i]] == '\n') &&
									    (buf.length >= tokenStarts[i] + 1)) {
										// If the next character is not the start of the next line  
										// append the text to the end of the line.
										if (((tokenStarts[i] + 1) != lineRange[0]) &&
										    (sLastPrintEndPos < lineRange[0])) {
											int startPos2 =
											    ((sLastPrintEndPos > (tokenStarts[i] + 1)) ?
											     sLastPrintEndPos : (tokenStarts[i] + 1));
											acs.append(buf,
											           startPos2,
											           lineRange[0] - startPos2,
											           getFontForID(showTokens[i], fontToPrint),
											           getPrintingColorFromPrefs(showTokens[i]));
											lineWidth += (lineRange[0] - (tokenStarts[i] + 1));
										}
									}
									else if (sLastPrintEndPos < lineRange[0]) {
										int startPos2 =
										    ((sLastPrintEndPos > tokenStarts[i]) ?
										     sLastPrintEndPos : tokenStarts[i]);

										// Append the text associated with the token refered to 
										// by startPos2.
										acs.append(buf,
										           startPos2,
										           lineRange[0] - startPos2,
										           getFontForID(showTokens[i], fontToPrint),
										           getPrintingColorFromPrefs(showTokens[i]));
										lineWidth += lineRange[0] - tokenStarts[i];
									}
								}
							}
						}
					}

					// Not syntax highlighted case
					else {
						if (lineRange[0] > startPrintPos) {
							// Append the text which has no current styles with it to the method.
							acs.append(buf,
							           startPrintPos,
							           lineRange[0] - startPrintPos,
							           fontToPrint,
							           getPrintingColorFromPrefs(null));
							lineWidth += lineRange[0] - startPrintPos;
						}
					}
				}
				else {
					// Not a leaf element; print the line without styles.
					acs.append(buf,
					           startPrintPos,
					           lineRange[0] - 1 - startPrintPos,
					           fontToPrint,
					           getPrintingColorFromPrefs(null));
					lineWidth += lineRange[0] - 1 - startPrintPos;
				}

				// IF this is a line with all carriage returns or spaces at the end.
				if (lineWidth == 0) {
					// An empty line still gets one space so it yields a printed line.
					acs.append(carriageReturn,
					           0,
					           1,
					           fontToPrint,
					           getPrintingColorFromPrefs(null));
				}

				// At this point the line has been created.  Add to the iterators to be
				// painted.
				iterators.add(acs.iterator());

				// The next line starts just past this line's newline, or is -1 at the end.
				sLastPrintEndPos = printStart;
				startPrintPos = printStart;
			}

			// Increment the lines per page count.
			linesPerPage += 1;

			// If we have reached the end of pages.
			if (printStart == -1) {
				sPrintingDone = true;
			}
		}
		sLastPrintEndPos = printStart;

		return iterators.toArray(new AttributedCharacterIterator[iterators.size()]);
	}

	/**
	 * Creates a string we can inspect to get the tab character locations so we can
	 * add special tab stuffing to the document.  Due to the fact that the tabs
	 * only get added for printing, we cannot add them in during the creation of
	 * the pages.
	 */
	private static char[] fixTabCharactersForPrinting(char[] origBuf) {
		//Create a search string
		com.mathworks.util.CharBuffer cb =
		    new com.mathworks.util.CharBuffer();
		cb.append(origBuf);

		char[] buf = origBuf;
		CharBuffer segmentForTabs = CharBuffer.wrap(cb.getRawBuf());

		//As long as a new tab char is found search for it.  Position in the 
		//string must be updated.
		//If this is a tab then must pad with spaces since tabs don't really appear
		//in Document Elements.
		int[] tabPosition = StringUtils.findPattern("\t",
		                                   sPrintRangeStart,
		                                   segmentForTabs);
		int lastNewLine = -1;

		if (tabPosition[0] != -1) {
			lastNewLine = findPrecedingNewLine(tabPosition[0],
			                                   segmentForTabs);
			int pos = tabPosition[0];
			int TAB_SIZE = CmdWinPrefs.getTabSize();

			char[] tabExp = new char[TAB_SIZE];
			Arrays.fill(tabExp, 0, TAB_SIZE, ' ');
			int totalTab = 0;

			while ((pos != -1) && (pos < sPrintRangeEnd)) {
				int removePostition = 0;

				if (lastNewLine != -1) {
					removePostition = tabPosition[0] - lastNewLine - 1;
				}
				// Pads to the next tab stop counted from the line start. Example: tab size 4 and a
				// tab at column 6 give 4 - (6 - 4) = 2 spaces, reaching column 8.
				int padSize =
				    (TAB_SIZE - (removePostition - (removePostition / TAB_SIZE) * TAB_SIZE));

				//Replace the characters from tabPosition[0] to tabPosition[1]
				//with spaces.
				cb.replace(tabPosition[0],
				           tabPosition[1],
				           tabExp,
				           0,
				           padSize);

				//Search from the position after this tab for another tab.
				buf = cb.getRawBuf();
				segmentForTabs = CharBuffer.wrap(buf);
				tabPosition = StringUtils.findPattern("\t",
				                                      tabPosition[1],
				                                      segmentForTabs);

				//Set the lastNewLine position.
				if (tabPosition[0] != -1) {
					lastNewLine = findPrecedingNewLine(tabPosition[0], segmentForTabs);
				}

				pos = tabPosition[1];
				// One tab became padSize spaces, so the range end moves by padSize - 1.
				sPrintRangeEnd += (padSize - 1);
			}
			buf = segmentForTabs.array();
		}

		return buf;
	}

	/**
	 * Returns the position of the last new line before a position, or -1 if
	 * there is none.
	 */
	private static int findPrecedingNewLine(int startPos,
	                                          CharBuffer buf) {
		// Returns the offset of the last '\n' before startPos by searching from ever earlier
		// positions. Example: in "ab\ncd\n" from 4 it returns 2.
		int precedingPos = -1;
		int currPos = startPos;

		if (currPos > 0) {
			int previousPos = currPos - 1;

			int[] ret = StringUtils.findPattern("\n",
			                                    currPos,
			                                    buf);

			while ((ret[0] >= startPos) && (ret[0] != -1) && (previousPos != -1)) {
				int searchPos = previousPos;
				previousPos = searchPos - 1;
				ret = StringUtils.findPattern("\n",
				                              searchPos,
				                              buf);
				precedingPos = ret[0];

				//If we have reached the start of the text.
				if ((previousPos == -1) &&
				    ((ret[0] >= startPos) && (ret[0] != -1))) {
					precedingPos = -1;
				}
			}

		}
		else {
			precedingPos = -1;
		}

		return precedingPos;
	}

	/**
	 * To find what color a token should be printed in given the MATLAB Style
	 * Perferences and the TokenID.
	 */
	private static Color getPrintingColorFromPrefs(String tokenID) {
		int printOption = CmdWinPrefs.getPrintOptions();

		if (!TextPrintPanel.isColored(printOption)) {
			return Color.black;
		}
		else if (tokenID == null) {
			Color c = ColorPrefs.getTextColor();

			// White default text would not show on paper, so it prints black.
			if (c.equals(Color.white)) {
				return Color.black;
			}

			return c;

		}
		else {
			return ColorPrefs.getColorPref(tokenID);
		}
	}

	/**
	 * Looks at the Printing Prefs to get the stylized font for the Document
	 */
	private static Font getFontForID(String id, Font f) {
		int options = CmdWinPrefs.getPrintOptions();

		if (TextPrintPanel.isStylized(options) && (id != null)) {

			if (id.endsWith(ColorPrefs.M_CATEGORIES[1])) {
				return f.deriveFont(Font.ITALIC);
			}
			else if (id.endsWith(ColorPrefs.M_CATEGORIES[0])) {
				return f.deriveFont(Font.BOLD);
			}
			else {
				return f;
			}
		}
		else {
			return f;
		}
	}

	/**
	 * Print Pattern Finder for printing, tests etc.
	 */
	private static int[] findPattern(String pattern,
	                                        int startPos,
	                                        Segment segment) {
		return StringUtils.findPattern(pattern,
		                               startPos,
		                               CharBuffer.wrap(segment.array,
		                                               0,
		                                               segment.getEndIndex()));
	}

	/**
	 * Get position after prompt.
	 * @return position after prompt
	 */
	int  getAfterThePrompt() {
		return getPromptOffset() + getInUsePromptLength();
	}

	/**
	 * Get the current prompt.
	 * @return current prompt
	 */
	Prompt getCurrentPrompt() {
		return fPrompt;
	}

	/**
	 * Fills the segment with the text of the current prompt line.
	 */
	void getCurrentPromptLine(Segment toFill) throws BadLocationException {
		// This is the typed text of the prompt line, without a trailing newline.
		getText(getAfterThePrompt(),
		        getPromptLineEndOffset(false) - getAfterThePrompt(),
		        toFill);
	}

	/**
	 * Returns singleton instance of this document.
	 *
	 * @return current CmdWinDocument
	 */
	public static CmdWinDocument getInstance() {
		return sCWDoc;
	}

	/**
	 * Returns the last in use prompt.
	 */
	public  Prompt getInUsePrompt() {
		return fInUsePrompt;
	}

	/**
	 * Updates in use prompt to the current prompt.
	 */
	private void updateInUsePrompt() {
		fInUsePrompt = this.getCurrentPrompt();
		fInUsePromptText = fInUsePrompt.toString();
	}

	/**
	 * Returns length of the prompt that is in use with the current line.
	 */
	int getInUsePromptLength() {
		// The cached in-use text, not the next prompt, gives the length of what is in the
		// document.
		return fInUsePromptText.length();
	}

	/**
	 * Get offeset for end of prompt line.
	 * @param completeText - complete line of text or up to caret position
	 * @return end offset of current prompt line
	 */
	int getPromptLineEndOffset(boolean completeText) {
		int end = getLength();

		//Assert we're in the prompt line.
		assert(end >= getAfterThePrompt()) : "End offset must be after the prompt";

		if (completeText) {
			return end;
		}

		if (end == getAfterThePrompt()) {
			return end;
		}
		else {
			//Can only terminate a line by \n
			Segment seg = new Segment();

			try {
				getText(end - 1, 1, seg);
			}
			catch (BadLocationException e) {
				Log.logException(e);
			}

			// With completeText false, a trailing newline is excluded and the line end is just
			// before it.
			if (seg.first() == '\n') {
				return end - 1;
			}
			else {
				return end;
			}
		}
	}

	/**
	 * Returns the offset of the prompt.
	 */
	int getPromptOffset() {
		return fPromptOffset;
	}

	/**
	 * Insert text at a prompt, could be an empty string.
	 */
	void insertAtPrompt(String toInsert) throws BadLocationException {
		this.insertString(getAfterThePrompt(), toInsert, null);
	}

	/**
	 * Inserts the buffer before the prompt region of the document:
	 *
	 * @param buf  - buffer to insert to document.
	 * @param size - number of characters to be inserted.
	 * @param isError - whether the text is error output.
	 * @throws BadLocationException if count is invalid.
	 */
	private void insertBeforePrompt(char[] buf, int size, boolean isError) throws BadLocationException {
		Element root = getDefaultRootElement();
		assert root != null : "The root element of the document cannot be null";

		Element currentLine =
		    root.getElement(root.getElementIndex(getPromptOffset()));

		// Once the prompt line reaches sMaxLineLength (25000 unless the property sets it), output
		// is dropped. The message is inserted once, and only a chunk ending in '\n' adds a newline
		// and lets output through again.
		if ((currentLine.getEndOffset() - currentLine.getStartOffset()) <
		    sMaxLineLength) {
			fTruncated = false;

			try {
				this.removeAttributesAfterPosition(getPromptOffset(), this.getPromptPositionOnLine(getPromptOffset()));
				//Insert the text before the prompt.
				insertChars(getPromptOffset(), buf, size, isError);

				if (getAfterThePrompt() != getLength()) {
					// size is at least 1 here because flushBuffer drops empty chunks.
					char c = buf[size - 1];

					// Text follows the prompt region while no prompt is shown and the output left
					// its line open, so the typeahead prompt is put in place.
					if ((this.getInUsePrompt() == Prompt.NULL_PROMPT) && (c != '\n')) {
						this.setPrompt(Prompt.TYPEAHEAD_PROMPT);
						this.replacePrompt();
					}
				}
			}
			catch (OutOfMemoryError e) {
				// Each OutOfMemoryError halves the line limit while it is above 1000 (5000, 2500,
				// 1250, 625). The front is then trimmed and the insert retried once.
				if (sMaxLines > 1000) {
					sMaxLines /= 2;
				}

				Element root2 = getDefaultRootElement();
				int lines = root2.getElementCount() - sMaxLines;
				integralRemoveFromFront((CWContent)getContent(), root2, lines);
				insertChars(getPromptOffset(), buf, size, isError);
			}
			catch (BadLocationException e) {
				// On a bad offset the prompt is moved to the document end and inserted there.
				setPromptOffset(getLength());
				insertPrompt(fPromptOffset);
			}
		}
		else {
			if (!fTruncated) {
				Object[] objs = new Object[] {
					new Integer(sMaxLineLength)
				};
				String errorMsg = MessageFormat.format(sRes.getString("error.maxline"),
				                                       objs);
				insertChars(getPromptOffset(),
				            errorMsg.toCharArray(),
				            errorMsg.length(),
				            false);
				fTruncated = true;
			}

			if (buf[size - 1] == '\n') {
				fTruncated = false;
				insertChars(getPromptOffset(), new char[] {'\n'}, 1, false);
			}
		}
	}
	

	/**
	 * Insert buffer at the specified offset.
	 *
	 * @param offset - location where the buffer to be inserted.
	 * @param buffer  - buffer to insert to document.
	 * @param size - number of characters to be inserted.
	 * @throws BadLocationException location is not within a textbox.
	 */
	private void insertChars(int offset,
	                           char[] buffer,
	                           int size,
	                           boolean isError) throws BadLocationException {
		// FlushRunnable reaches this through EventQueue.invokeLater.
		assert EventQueue.isDispatchThread() : "This method must be called on the EDT";

		writeLock();
		// The flag is static and is set under the write lock. While it is true, the listener kills
		// each event's undoable edit, and insertUpdate and postRemoveUpdate skip syntax coloring.
		// Output therefore never becomes undoable and is never colored as typed input.
		sBeforePrompt = true;

		try {
			CmdWinUndoManager.getInstance().reset();
			CWContent cwcontent = (CWContent)getContent();
			// Inserting straight into the content bypasses AbstractDocument.insertString, so the
			// event is built by hand here. insertUpdate rebuilds the line elements and end()
			// closes the edit before any listener is told.
			cwcontent.insertChars(offset, buffer, size);
			AbstractDocument.DefaultDocumentEvent ev = new AbstractDocument.DefaultDocumentEvent(offset, size, DocumentEvent.EventType.INSERT);
			insertUpdate(ev, null);
			ev.end();
			// The prompt moves right by exactly the inserted size before listeners fire, so they
			// already see the prompt after the output. The bounds check passes because the content
			// holds the new characters.
			this.setPromptOffset(this.getPromptOffset() + size);

			fireInsertUpdate(ev);
			// Tag, backspace and carriage return handling runs only after the insert has been
			// announced. It removes characters with its own remove events and moves the prompt
			// back.
			updateAndAdjustSize(cwcontent, offset, size, isError);
		}
		catch (BadLocationException e) {
			throw e;
		}
		catch (Exception e) {
			Log.logException(e);
		}
		finally {
			sBeforePrompt = false;
			writeUnlock();
		}
	}

	/**
	 * Overriden to allow us to synchronized coloring with insert/remove
	 */
	protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {
		super.insertUpdate(chng, attr);

		// Only user edits are colored; output and prompt changes run with sBeforePrompt set.
		if (!sBeforePrompt && fShouldSyntaxColorize) {
			syntaxUpdate();
		}
	}

	protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng) {
		if (!sBeforePrompt && fShouldSyntaxColorize) {
			// Tokens past the prompt on the edited line are dropped before recoloring.
			this.removeAttributesAfterPosition(this.getPromptOffset(), this.getPromptPositionOnLine(chng.getOffset()));
			syntaxUpdate();
		}
	}

	private int getPromptPositionOnLine(int offset) {
		Element root = getDefaultRootElement();

		Element theLine =
		    root.getElement(root.getElementIndex(offset));
		int startOffset = theLine.getStartOffset();
		// This is the prompt position relative to the start of the line holding offset; it is
		// negative when the prompt lies on an earlier line.
		int promptStart = this.getPromptOffset() - startOffset;

		return promptStart;
	}

	/**
	 * This finds the special characters within the desired range of the flush
	 * buffer and add a special token to that location in the mapping LinkedList.
	 * This allows the methods in CWContent to handle the <a href="..."> tags for
	 * hotlinking and to do carriage returns.
	 *
	 * @param offset - Offset where CWContent inserted the buffer.
	 * @param count - Count of the characters in the buffer.
	 */
	private void fixSpecialCharacters(CWContent cwcontent, int offset,
	                                       int count,
	                                       boolean isError) {
		//If there are no characters to be inserted then just return.
		if (count == 0) {
			return;
		}

		int spacesWritten = 0;
		sSpecialCharacters.removeAllElements();
		sHtmlLinkObject.removeAllElements();

		// Tells us if we have to start looking for the hot-link that we found
		// in the previous context. Or if we'll have to start with a new one.
		if (fContinueOffset != offset) {
			// fContinueOffset is where the previous scan ended, counted after its removals. Only
			// output that continues exactly there may resume a pending '<'; otherwise the pending
			// tag is abandoned.
			fUnmatchedLTPos = -1;
		}

		// Maintain actual offset.
		int currentOffset = offset;

		// Start looking at the matches of the old one.
		if (fUnmatchedLTPos != -1) {
			// Widen the scan back to the pending '<' so a tag split across two flushes is matched
			// whole. Example: a pending '<' at 50 and new text at 60 with count 10 give offset 50
			// and count 20.
			count += offset - fUnmatchedLTPos;
			offset = fUnmatchedLTPos;
		}

		// Get our characters to be read.
		Segment seg = new Segment();

		try {
			cwcontent.getChars(offset, count, seg);
		}
		catch (BadLocationException e) {
			Log.logException(e);
		}

		char[] chars = seg.array;
		// Indices into seg.array are used as document offsets throughout this scan. The matchers
		// start at offset and Segment indexes are compared with match positions, so the segment
		// must place document offset N at array index N.
		Matcher start = REXEXP_HYPERLINK_START.matcher(CharBuffer.wrap(chars, 0, seg.getEndIndex()));

		boolean startLinkFound = (start.find(offset));

		// If we have unfinished hot link fix up the find method to start the find
		// at the beginning of the unfinished hot link
		if (fUnmatchedLTPos != -1) {
			// If the pending '<' no longer starts an opening tag, only the new text is scanned;
			// with the numbers above this restores offset 60 and count 10.
			if ((!startLinkFound) || (start.start() != fUnmatchedLTPos)) {
				offset = currentOffset;
				count -= (offset - fUnmatchedLTPos);
			}
		}

		// Set up the hot-link end pattern.
		Matcher end = REXEXP_HYPERLINK_END.matcher(CharBuffer.wrap(chars,
		                                                           0,
		                                                           seg.getEndIndex()));

		// Start looking at the ends of href's.
		boolean endLinkFound = false;

		if (startLinkFound) {
			endLinkFound = end.find(start.end());
		}

		boolean onHotLink = false;

		char c = seg.setIndex(offset);
		// Record special characters so they can be processed after the write
		// is done.
		while (c != Segment.DONE) {

			switch(c) {
				//Converts the hot links to attributes, value pairs and
				//then removes the tags.  Also does the same with error
				//hot links but sets the type to a hot link error.
				case '<': {
					int currIdx = seg.getIndex();
					int startPos = -1;

					if (startLinkFound) {
						startPos = start.start();
					}

					if (currIdx == startPos) {

						// We've encountered a 'start link' pattern we're presently looking for.
						// So let's find 'end link' pattern that matches it.
						if (endLinkFound) {
							fUnmatchedLTPos = -1;
							int startTagEnd = start.end();
							int endTagStart = end.start();
							int endTagEnd = end.end();
							//Find the next start of a link if it exists.
							startLinkFound = start.find();

							//If it's before the next end tag exit.
							if (startLinkFound && (start.start() < endTagStart)) {
								// An opening tag followed by another opening tag before this end
								// tag is left as plain text.
								break;
							}

							// Find the " position. That will be end of link location
							// string. For example: textA "textB"
							int end1 = findPattern("\"", startTagEnd, seg)[0];

							if (end1 == -1) {
								break;
							}

							// Find the > position. That will be start of visible link
							// string. For example:  'textC</a>' in
							// <a href="textA">textC</a>
							int startVisibleStr = findPattern(">", end1 + 1, seg)[1];

							if ((startVisibleStr != -1) && (startVisibleStr < endTagEnd)) {
								//TextB - the loc string.
								String loc = "";

								try {
									loc = getText(startTagEnd, end1 - startTagEnd);
								}
								catch (BadLocationException e) {
									Log.logException(e);
								}

								// Example: '<a href="x.m">run</a>' at offset 0 gives startTagEnd
								// 9, end1 12, startVisibleStr 14 and endTagStart 17. The 14-char
								// opening tag and the 4-char end tag are removed, the link covers
								// "run" (length 3), and spacesWritten grows by 18, so the next
								// scan resumes at 3.
								int startOfContent = startVisibleStr - startPos;
								addSpecialCharacter(SpecialType.HTMLLINK,
								                    startPos,
								                    startOfContent);

								// The link offset subtracts the characters already recorded for
								// removal earlier in this scan, so it is a position in the text
								// after all removals.
								HtmlLink htmlLink = new HtmlLink(
								                                 startPos - spacesWritten,
								                                 endTagStart - startVisibleStr,
								                                 loc);
								sHtmlLinkObject.addElement(htmlLink);

								// This is a hot link ending link, no info is necessary to put into
								// the mapping list at first. This will be added in run time.
								assert endTagEnd - endTagStart == 4 :
								    "End of hotlink, </a>, must be 4 characters";

								addSpecialCharacter(SpecialType.HTMLLINK,
								                    endTagStart,
								                    4);
								spacesWritten += startOfContent + 4;
								endLinkFound = end.find();
								seg.setIndex(endTagEnd);
								continue;
							}
						}
						/**
						 * If the end link pattern is yet to come, we'll mark start link offset
						 * as our unfinished business, so next time we start from there. In the mean
						 * time let's continue updating the list of link characters to be notified.
						 */
						else {
							// No end tag yet: this '<' is remembered so the next flush that
							// continues here rescans from it.
							onHotLink = true;
							fUnmatchedLTPos = currIdx;
						}
					}
					else if (onHotLink) {
						// The first stray '<' after an unterminated opening tag leaves the pending
						// position on that tag; a later stray '<' moves it.
						onHotLink = false;
					}
					//Stuff that is unmatched stuff to be removed.
					else {
						//This is unmached, let's continue to update this new unfulfilled obj.
						fUnmatchedLTPos = currIdx;
					}

					break;
				}

				//Remove the consecutive backspaces that are present in a string.
				case '\b': {
					int bSlashStart = seg.getIndex();
					//remove the bSlashes from the document
					while (c == '\b') {
						// Each backspace removes itself and the character before it, hence 2 per
						// backspace.
						spacesWritten += 2;
						c = seg.next();
					}

					int bSlashEnd = seg.getIndex();
					// Example: "abc" followed by two backspaces at offset 10 records index 13 and
					// count 2. The later removal spans offsets 11 to 14 and leaves "a".
					addSpecialCharacter(SpecialType.BLSHB, bSlashStart,
					                    bSlashEnd - bSlashStart);

					continue;
				}

				//Removing the carriage returns and replacing them.
				case '\r': {
					int rSlashStart = seg.getIndex();
					//remove the rSlashes from the document
					while (c == '\r') {
						c = seg.next();
					}

					int rSlashEnd = seg.getIndex();
					// Carriage returns are later replaced one for one by newlines, so the length
					// does not change and spacesWritten is not advanced.
					addSpecialCharacter(SpecialType.BLSHR,
					                    rSlashStart,
					                    rSlashEnd - rSlashStart);

					continue;
				}
			}

			c = seg.next();
		}

		// Remember last text length that we've processed.
		fContinueOffset = offset + count - spacesWritten;

		//Fire the events and remove any that we haven't fired yet.
		if (sSpecialCharacters.isEmpty() && !isError) {
			// Plain output with no special characters needs no removals or attributes.
			return;
		}

		removeSpecialCharacters(cwcontent);

		int lengthLeft = count - spacesWritten;
		int currCharPos = offset;

		//Add all of the tokens back in after changes.
		if (sHtmlLinkObject.isEmpty() == false) {
			for (int i = 0; i < sHtmlLinkObject.size(); i++) {
				int errorStartPos = 0;
				HtmlLink currHotLink = (HtmlLink)sHtmlLinkObject.elementAt(i);

				// For error output, the text before each link gets its own error run.
				if (isError && (currHotLink.getOffset() > currCharPos)) {
					int errorSize = currHotLink.getOffset() - currCharPos;
					addHtmlAttribute(currCharPos,
					                 errorSize,
					                 null,
					                 isError);
					lengthLeft -= errorSize;
					errorStartPos = currCharPos + errorSize;
				}

				addHtmlAttribute(currHotLink.getOffset(),
				                 currHotLink.getLength(),
				                 currHotLink.getLocation(),
				                 isError);
				currCharPos = currHotLink.getOffset() + currHotLink.getLength();
				lengthLeft -= currHotLink.getLength();
			}

			if ((currCharPos < (offset + count)) &&
			    (isError)) {
				addHtmlAttribute(currCharPos,
				                 lengthLeft - 1,
				                 null,
				                 isError);
			}
		}
		else if (isError) {
			// Error output without links gets one error token from the start of each covered line.
			int[] linkLocs = new int[] {0};
			String[] tokenValue = new String[] {ERROR_ID};
			Object[] errorObj = new Object[] {linkLocs, tokenValue};
			this.addAttributesToElements(offset,
			                             offset + lengthLeft - 1,
			                             errorObj,
			                             false);
		}
	}

	private void addSpecialCharacter(SpecialType specialType,
	                                   int indexHit,
	                                   int countInARow) {
		sSpecialCharacters.addElement(
		                              new SpecialCharacter(specialType, indexHit, countInARow)
		                              );
	}

	private void removeSpecialCharacters(CWContent cwContent) {
		ListIterator it = sSpecialCharacters.listIterator();

		while (it.hasNext()) {
			// Walk to the end first because removals run from the last recorded character to the
			// first. Each removal then leaves the recorded indexes of earlier characters valid.
			it.next();
		}

		while (it.hasPrevious()) {
			SpecialCharacter sc = (SpecialCharacter)it.previous();
			SpecialType specialType = sc.getType();

			switch(specialType) {
				// Remove the tags and backspaced text.
				case HTMLLINK :
				case BLSHB : {
					int numInARow = sc.getHowManyInARow();
					int endIndex = sc.getIndex();
					int actualTextRemove = endIndex + numInARow;
					// A backspace run of n removes itself and the n characters before it. The
					// start is clamped to 0 when the run is near the start of the document.
					int startIndex = (specialType == SpecialType.BLSHB) ?
					    endIndex - numInARow : endIndex;

					if (startIndex < 0) {
						startIndex = 0;
					}

					int length = actualTextRemove - startIndex;
					AbstractDocument.DefaultDocumentEvent cwue =
					    new AbstractDocument.DefaultDocumentEvent(startIndex, length, DocumentEvent.EventType.REMOVE);

					removeUpdate(cwue);

					// The removed text lies before the prompt, so the prompt moves back by the
					// same length. The field is written directly, without setPromptOffset's bounds
					// check.
					this.fPromptOffset = fPromptOffset - length;
					cwContent.replace(startIndex, length, null, 0);

					// A pending '<' after the removed span shifts back with it.
					if (startIndex < fUnmatchedLTPos) {
						fUnmatchedLTPos = fUnmatchedLTPos - length;
					}

					// After removing a chunk, add the attributes. This will be
					// done from last to first.
					postRemoveUpdate(cwue);

					cwue.end();
					fireRemoveUpdate(cwue);

					break;
				}
				case BLSHR : {
					//This should implicitly remove the special character.
					if (sc.getIndex() < cwContent.length()) {
						char[] carriageReturns = new char[sc.getHowManyInARow()];

						for (int i = 0; i < sc.getHowManyInARow(); i++) {
							carriageReturns[i] = '\n';
						}

						AbstractDocument.DefaultDocumentEvent cwue =
						    new AbstractDocument.DefaultDocumentEvent(sc.getIndex(),
						                                              sc.getHowManyInARow(),
						                                              DocumentEvent.EventType.REMOVE);
						removeUpdate(cwue);
						cwContent.replace(sc.getIndex(),
						                  sc.getHowManyInARow(),
						                  null,
						                  0);
						postRemoveUpdate(cwue);
						cwue.end();
						fireRemoveUpdate(cwue);

						// The same number of newlines goes in where the carriage returns were. It
						// is announced as a separate remove and insert so the line elements are
						// rebuilt.
						cwContent.replace(sc.getIndex(),
						                  0,
						                  carriageReturns,
						                  sc.getHowManyInARow());
						cwue =
								new AbstractDocument.DefaultDocumentEvent(sc.getIndex(),
						                                              sc.getHowManyInARow(),
						                                              DocumentEvent.EventType.INSERT);
						insertUpdate(cwue, null);
						cwue.end();

						fireInsertUpdate(cwue);
					}

					break;
				}
			}
		}
	}

	/**
	 * This is to specify the kind of special characters.
	 */
	private enum SpecialType {BLSHB, BLSHR, HTMLLINK; }

	/**
	 * To say what index and how many special characters are in a row so we can
	 * take care of them after the insert occurs later.
	 */
	private static class SpecialCharacter {

		private SpecialType fType;
		private int fIndex;
		private int fNumInARow;

		private SpecialCharacter(SpecialType type, int index, int numInARow) {
			fType = type;
			fIndex = index;
			fNumInARow = numInARow;
		}

		/**
		 * Get type of special character we are dealing with.
		 */
		public SpecialType getType() {
			return fType;
		}

		/**
		 * Get index of placement for special character
		 */
		public int getIndex() {
			return fIndex;
		}

		/**
		 * Get number of time in a row it hits.
		 */
		public int getHowManyInARow() {
			return fNumInARow;
		}
	}

	/**
	 * HtmlLinks need to have both their offset, their length, and their location
	 * value.  This stores that information seperate from the temporary removal of
	 * the tags.
	 */
	private static class HtmlLink {

		private int fOffset;
		private int fLength;
		private String fLocation;

		/**
		 * Offset for begginning of HTML link.
		 */
		public int getOffset() {
			return fOffset;
		}

		/**
		 * Length of HTML link.  Includes hyperlink text only never the end tag
		 * bookends.
		 */
		public int getLength() {
			return fLength;
		}

		/**
		 * Returns location string of hypertext link.
		 */
		public String getLocation() {
			return fLocation;
		}

		private HtmlLink(int offset, int length, String location) {
			fOffset = offset;
			fLength = length;
			fLocation = location;
		}
	}

	/**
	 * Inserts the current prompt at the given offset.
	 *
	 * @param offset for where to place the new Prompt.
	 */
	void insertPrompt(int offset) throws BadLocationException {
		try {
			sBeforePrompt = true;
			// The offset and in-use prompt are set before the text goes in, so
			// getInUsePromptLength matches the inserted string. sBeforePrompt keeps this out of
			// undo and coloring and is cleared even on failure.
			this.setPromptOffset(offset);
			this.updateInUsePrompt();
			this.insertString(offset, 
			                  this.getCurrentPrompt().toString(),
			                  null);
		}
		finally {
			sBeforePrompt = false;
		}
	}

	/**
	 * Need to tell everyone if we're inserting or removing before the prompt.
	 */
	static boolean getIsBeforePrompt() {
		return sBeforePrompt;
	}

	/**
	 * Checks if a clicked offset position falls on an edit field
	 */
	boolean isAfterThePrompt(int offset) {
		if (offset >= getAfterThePrompt()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks if a mouse click position is on a hot-link.
	 */
	boolean isClickInHyperLink(Point pt) {

		if (getLinks(pt) == null) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Redirects to a hot-link patterned match that mouse is over.
	 */
	void goToHyperLink(Point pt) {
		String link = getLinks(pt);

		if (link != null) {
			// If the location begins with: MATLAB: then do the function within
			// the console.  Remove that text from the string.
			String matlabPref = "matlab:";
			String errorPref = "error:";

			// Example: "matlab:disp(1)" evaluates disp(1).
			if (link.startsWith(matlabPref)) {
				CmdWinMLIF.doConsoleEval(link.substring(
				                                        link.indexOf(matlabPref) + matlabPref.length(),
				                                        link.length()));
			}
			//Open the specified file in an editor. Place the view on the line
			//and column if necessary.
			else if (link.startsWith(errorPref)) {
				// The rest is "file,line,col". For example, "foo.m,12,5" opens foo.m at line 12,
				// column 5; numbers that fail to parse stay 0.
				link = link.substring(
				                      link.indexOf(errorPref) + errorPref.length(),
				                      link.length());
				int firstComma = link.indexOf(',');
				String name = (firstComma == -1 ? link : link.substring(0, firstComma)).trim();
				int line = 0;
				int col = 0;

				try {
					int secondComma = link.indexOf(',', firstComma + 1);
					Integer temp = new Integer(
					                           link.substring(firstComma + 1,
					                                          secondComma == -1 ? link.length() : secondComma).trim());
					line = temp.intValue();

					if (secondComma != -1) {
						temp = new Integer(link.substring(secondComma + 1,
						                                  link.length()).trim());
						col = temp.intValue();
					}
				}
				catch (Exception e) {
				}

				Editor editor = MLEditorServices.getEditorApplication().openEditor(new File(name));

				if (editor != null) {
					editor.goToLine(line, col);
				}
			}
			else {
				// Single quotes are doubled so the link stays one MATLAB string literal, e.g. it's
				// becomes it''s.
				CmdWinMLIF.doConsoleEval("web('" + link.replace("'", "''") + "')");
			}
		}
	}

	/**
	 * Gets the link under the mouse location to be operated on. This gets
	 * executed in run time.
	 */
	String getLinks(Point pt) {
		Element root = getDefaultRootElement();
		assert root != null : "The root element of the document cannot be null";
		
		int charWidth = XCmdWndView.getInstance().getFontMetrics(XCmdWndView.getInstance().getFont()).charWidth('W');
		// Shifting left by half a character makes viewToModel pick the character under the pointer
		// instead of the nearest boundary. pt is changed in place, so the caller's Point moves.
		pt.x -= charWidth / 2;

		int offset = XCmdWndView.getInstance().viewToModel(pt);
		Rectangle r = null;

		try {
			r = XCmdWndView.getInstance().modelToView(offset);
		}
		catch (BadLocationException e) {
			return null;
		}

		// r is the left of the character under pt.
		if (pt.x - r.x > charWidth) {
			// Points more than one character width right of that character, such as past the end
			// of a line, are not on a link.
			return null;
		}

		Element elem =
		    root.getElement(root.getElementIndex(offset));
		String link = null;

		if (elem instanceof AbstractDocument.LeafElement) {
			AbstractDocument.LeafElement curElem = (AbstractDocument.LeafElement)elem;
			int startLine = curElem.getStartOffset();
			Object[] obj = (Object[])curElem.getAttribute("HtmlLink");
			String[] linkLocs = null;
			int[] linkStart = null;

			if (obj != null) {
				linkLocs = (String[])obj[1];
			}

			linkStart = (int[])curElem.getAttribute("LinkStartTokens");
			obj = (Object[])curElem.getAttribute("SyntaxTokens");
			int[] tokLocs = null;

			if (obj != null) {
				tokLocs = (int[])obj[0];
			}

			if ((linkLocs != null) && (tokLocs != null)) {

				for (int i = 0; i < tokLocs.length; i++) {

					// The last token starting at or before offset decides, and it gives a link
					// only if it has a link start.
					if (offset >= tokLocs[i] + startLine) {
						if ((linkStart.length > i) && (linkStart[i] != -1)) {
							link = linkLocs[i];
						}
						else {
							link = null;
						}
					}
				}
			}
		}

		return link;
	}

	/**
	 * Removes the specified number of lines from the front of the
	 * document.
	 */
	private void integralRemoveFromFront(CWContent cwContent,
	                                       Element root,
	                                       int lines) {
		// Whole lines are removed, everything up to the end offset of line lines - 1, so lines
		// must be at least 1.
		int removeOffset = root.getElement(lines - 1).getEndOffset();
		AbstractDocument.DefaultDocumentEvent cwue =
		    new AbstractDocument.DefaultDocumentEvent(0, removeOffset, DocumentEvent.EventType.REMOVE);

		removeUpdate(cwue);
		this.fPromptOffset = fPromptOffset - removeOffset;

		cwContent.replace(0,
		                  removeOffset,
		                  sEmpty,
		                  0);

		// After removing a chunk, add the attributes. This will be
		// done from last to first.
		postRemoveUpdate(cwue);
		cwue.end();
		fireRemoveUpdate(cwue);

		// Offsets kept from earlier scans shift with the removal; those that fell inside the
		// removed text become -1.
		fContinueOffset = fContinueOffset - removeOffset;

		if (fContinueOffset < 0) {
			fContinueOffset = -1;
		}

		// If the unmatched LT pos is invalid, reset it.
		fUnmatchedLTPos = fUnmatchedLTPos - removeOffset;

		if (fUnmatchedLTPos < 0) {
			fUnmatchedLTPos = -1;
		}
	}

	/**
	 * Determines if a text position location is before the editable region of
	 * the document (before the end of the prompt).
	 *
	 * @param position - Text location
	 * @return true if before the end of the prompt, false otherwise.
	 */
	boolean isInOrBeforeThePrompt(int position) {
		if (position < getAfterThePrompt()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Removes all attributes associated with an element found in the
	 * AttributeSet.
	 */
	private void removeAttributes(int offset) {
		writeLock();
		try {
			Element curElem = getParagraphElement(offset);
			assert curElem != null : "The curElem of the document cannot be null";

			if (curElem instanceof AbstractDocument.LeafElement) {
				AbstractDocument.LeafElement curElements = (AbstractDocument.LeafElement)curElem;
				AttributeSet attr = curElements.getAttributes();

				if (attr != null) {
					curElements.removeAttributes(attr);
				}
			}
		}
		finally {
			writeUnlock();
		}
	}

	/**
	 * Removes attributes associated after an offset.
	 */
	private void removeAttributesAfterPosition(int startOffset, int startOfText) {
		writeLock();

		try {
			Element curElem = getParagraphElement(startOffset);
			assert curElem != null : "The curElem of the document cannot be null";

			if (curElem instanceof AbstractDocument.LeafElement) {
				AbstractDocument.LeafElement curElements = (AbstractDocument.LeafElement)curElem;
				AttributeSet attr = curElements.getAttributes();

				if (attr != null) {
					Object[] atts = (Object[])curElements.getAttribute("SyntaxTokens");
					int[] htmlStart = (int[])curElements.getAttribute("LinkStartTokens");
					Object[] htmlLoc = (Object[])curElements.getAttribute("HtmlLink");

					if (atts != null) {
						curElements.removeAttributes(attr);
						int[] tokLocs = (int[])atts[0];
						int[] shortenedTokLocs = new int[tokLocs.length];
						String[] tokVals = (String[])atts[1];
						String[] tokenVals = new String[tokVals.length];
						int written = 0;

						for (int i = 0; i < tokLocs.length; i++) {
							// Only tokens starting at or before startOfText, a line-relative
							// position, survive, and link attributes are put back unchanged. If
							// none survive, SyntaxTokens is not re-added.
							if (tokLocs[i] <= startOfText) {
								shortenedTokLocs[written] = tokLocs[i];
								tokenVals[written] = tokVals[i];
								written += 1;
							}
						}

						Object[] obj = new Object[] {
							shortenedTokLocs,
							tokenVals
						};

						if (written != 0) {
							curElements.addAttribute("SyntaxTokens",
							                     obj);
						}

						if (htmlLoc != null) {
							curElements.addAttribute("HtmlLink",
							                         htmlLoc);
						}

						if (htmlStart != null) {
							curElements.addAttribute("LinkStartTokens",
							                         htmlStart);
						}
					}
				}
			}
		}
		finally {
			writeUnlock();
		}
	}

	/**
	 * Removes the text after the prompt on the current prompt line.
	 * @throws BadLocationException
	 */
	public void removeCurrentPromptLine() throws BadLocationException {
		if (getAfterThePrompt() == getPromptLineEndOffset(false)) {
			return;
		}

		remove(this.getAfterThePrompt(),
		       this.getPromptLineEndOffset(false) - this.getAfterThePrompt());
	}

	/**
	 * Replaces the prompt with the current prompt.
	 * When we change the prompt, we have to change
	 * the color of the entire prompt, but changing attribute of a
	 * Document element doesn't generate "update" event for
	 * this element; it generates for the entire paragraph.
	 * That's why the prompt has to be removed and
	 * re-inserted; to get the right drawing.
	 */
	void replacePrompt() throws BadLocationException {
		//Remove prompt
		int position = this.getPromptOffset();
		// The old prompt is removed using the in-use length, because fInUsePromptText holds what
		// is actually in the document, not the next prompt.
		sBeforePrompt = true;
		remove(this.getPromptOffset(), this.getInUsePromptLength());
		sBeforePrompt = false;

		//Insert in current prompt.
		this.setPromptOffset(position);
		insertPrompt(this.getPromptOffset());

		// insertPrompt suppresses coloring, and a prompt of a different length moves the typed
		// text, so the line is recolored here.
		syntaxUpdate();
	}

	/**
	 * Set the maximum number of lines in the command window.
	 */
	static void setMaxLines(int maxLines) {
		sMaxLines = maxLines;
	}

	/**
	 * Sets the current prompt.
	 * @param prompt - Prompt object to set.
	 */
	void setPrompt(Prompt prompt) {
		// null means no prompt.
		fPrompt = (prompt == null ? Prompt.NULL_PROMPT : prompt);
	}

	/**
	 * Sets the current prompt offset.
	 * @param offsetIn location of the prompt
	 */
	void setPromptOffset(int offsetIn) throws BadLocationException {
		// An offset equal to the length is allowed, for a prompt at the very end.
		if (offsetIn > this.getLength()) {
			throw new BadLocationException("Prompt must be within document text",
			                               offsetIn);
		}

		fPromptOffset = offsetIn;
	}

	/**
	 * Turns on syntax highlighting updates.
	 */
	void setUserInitialized() {
		this.fUserInitialized = true;
	}

	/**
	 * When an insert or remove happens, the entire line must be synvchronized
	 * with the input. This will basically just be a matter of getting all tokens
	 * present on a specific line of input.
	 */
	void syntaxUpdate() {
		if (!fUserInitialized) {
			return;
		}

		int startOffset = this.getAfterThePrompt();
		int ends = this.getPromptLineEndOffset(false);
		int len = ends - startOffset;

		// When the prompt ends at offset 0 there is no prompt text, so the first line's attributes
		// are cleared instead.
		if (startOffset > 0) {
			try {
				String stringToToken = this.getText(startOffset, len);

				//Tokenize the string.
				StringTokenizer tk = new StringTokenizer(stringToToken, "\n", true);
				// Newlines come back as tokens so the pieces' offsets add up. Each piece of a
				// multi-line entry is colored on its own line, with tokenizer state saved between
				// pieces.
				String testStr = null;
				int startPos = startOffset;
				int endPos = startOffset;

				//If there are multiple 'ends' of lines in the sequence, loop and tokenize.
				while (tk.hasMoreElements()) {

					testStr = tk.nextToken();

					if (tk.hasMoreElements()) {
						endPos += testStr.length();
					}
					else {
						endPos = ends;
					}

					if (!testStr.equals("\n")) {
						Object[] atts = CmdWinSyntaxWrapper.getInstance().getTokens(testStr, 0);
						this.addAttributesToElements(startPos,
						                             startPos + testStr.length(),
						                             atts,
						                             true);
						CmdWinSyntaxWrapper.saveState();
					}

					startPos = endPos;
				}

				// Tokenizer state is kept only while more input for a continued statement is
				// expected.
				if (!CmdWinMLIF.isWaitingForContinuation()) {
					CmdWinSyntaxWrapper.cleanState();
				}
			}
			catch (BadLocationException e) {
				Log.logException(e);
			}
		}
		else {
			this.removeAttributes(startOffset);
		}
	}

	/**
	 * Processes the special characters of the inserted text and removes lines
	 * from the front of the document when it exceeds the maximum line count.
	 * @param offset - location where the buffer was inserted.
	 * @param count - number of characters inserted.
	 */
	private void updateAndAdjustSize(CWContent content,
	                                   int offset,
	                                   int count,
	                                   boolean isError) throws BadLocationException {
		this.fixSpecialCharacters(content, offset, count, isError);

		Element root = getDefaultRootElement();
		int lines = root.getElementCount();

		if (lines > sMaxLines) {
			// Trimming waits until the excess is more than a tenth of the limit, so lines go in
			// batches. With 5000 lines allowed, nothing is removed until 5501 lines, then 501 go
			// at once.
			int subtractedLines = lines - sMaxLines;

			// If the lines to be removed are greater than 1 tenth
			if (sMaxLines / 10 < subtractedLines) {
				integralRemoveFromFront(content,
				                        root,
				                        subtractedLines);
			}
		}

		// Recolor the prompt line, since changes above it moved its offsets.
		this.syntaxUpdate();
	}

	/**
	 * GapContent that allows inserting and replacing characters directly.
	 *
	 */
	private static class CWContent extends GapContent {

		void insertChars(int where, char[] buffer, int size) throws BadLocationException {
			// GapContent always ends with one implicit newline, so length() is at least 1. The
			// last legal insert point is just before that newline; an insert at or after length()
			// is refused.
			if (where >= length()) {
				throw new BadLocationException("Invalid insert", length());
			}

			replace(where, 0, buffer, size);
		}

		void replace(int where, int nRemove, char[] buffer, int size) {
			super.replace(where, nRemove, buffer, size);
		}
	}
	

	/**
     * No longer used.
     */
    @Deprecated
    void resetFindPos() {
    } 
	
	/**
	 * Resets incremental search WRAPPED flag.
	 */
	void resetIncrementalSearch() {
		fFirstInc = true;
		fWrapped = false;
		fLastIncLength = -1;
	}

	// -- Regular Search methods
	boolean findString(String searchStr, int searchOptions) {
		// Option bits: 1 match case, 2 wrap around, 4 whole word, 8 reverse.
		boolean reverse = (searchOptions & 8) != 0;
		boolean restart = (searchOptions & 2) != 0;
		boolean wholeWordOnly = (searchOptions & 4) != 0;
		int start = XCmdWndView.getInstance().getSelectionStart();
		int nextSearchStart = start;
		int end = XCmdWndView.getInstance().getSelectionEnd();
		boolean hasSelection = (start != end);

		if (reverse && hasSelection) {
			// A reverse search starts one before the selection and a forward one at its end, so
			// the current match is skipped.
			nextSearchStart = start - 1;
		}
		else if (hasSelection) {
			nextSearchStart = end;
		}

		int pt;
		boolean wrappedSearch = false;
		boolean matchCase = (searchOptions & 1) != 0;

		while (true) {
			if (!reverse) {
				pt = findStringInContent(searchStr, nextSearchStart, matchCase);
			}
			else {
				pt = findStringInContentBackwards(searchStr, nextSearchStart, matchCase);
			}

			if (wholeWordOnly && (pt != -1) && !isWholeWord(pt, searchStr.length())) {
				if (reverse) {
					nextSearchStart = pt - 1;
				}
				else {
					nextSearchStart = pt + searchStr.length();
				}
				continue;
			}

			if (pt >= 0) {
				// After wrapping, a forward match at or past the original start, or a reverse
				// match before the original end, covers ground already searched and is rejected.
				if (wrappedSearch && ((!reverse && (pt >= start)) || (reverse && (pt < end)))) {
					pt = -1;
				}

				if (!restart && (pt >= sCWDoc.getLength())) {
					pt = -1;
				}
				break;
			}

			if (!restart || wrappedSearch) {
				break;
			}

			// Wrap around and search once more from the other end.
			if (reverse) {
				nextSearchStart = sCWDoc.getLength() - 1;
			}
			else {
				nextSearchStart = 0;
			}
			wrappedSearch = true;
		}

		if (pt != -1) {
			if (reverse) {
				XCmdWndView.getInstance().getCaret().setDot(pt + searchStr.length());
				XCmdWndView.getInstance().getCaret().moveDot(pt);
			}
			else {
				XCmdWndView.getInstance().setSelectionStart(pt);
				XCmdWndView.getInstance().setSelectionEnd(pt + searchStr.length());
			}

			if (wrappedSearch) {
				Toolkit.getDefaultToolkit().beep();
			}

			return true;
		}
		else {
			Toolkit.getDefaultToolkit().beep();

			return false;
		}
	}

	/**
	 * Searches forward for the text from the given position and returns its
	 * offset, or -1 if not found.
	 */
	public int findStringInContent(String str,
	                                 int startPos,
	                                 boolean matchCase) {
		if (str.length() == 0) {
			return -1;
		}

		int found, patternIdx, pos;
		boolean done;
		char patternChar, c;
		CWContent cwc = (CWContent)getContent();
		Segment seg = new Segment();

		// Get the text of the command window.
		try {
			cwc.getChars(0, cwc.length(), seg);
		}
		catch (BadLocationException e) {
			Log.logException(e);
		}

	    CharBuffer str1 = CharBuffer.wrap(seg.array);

		if ((startPos < 0) || (startPos > (str1.length() - 1))) {
			return -1;
		}

		// Now do the search.
		int strLength = str.length();
		patternIdx = 0;
		pos = startPos;
		int cwLength = str1.length();
		done = false;

		while (!done) {
			patternChar = str.charAt(patternIdx);
			c = str1.charAt(pos++);

			if (!matchCase) {
				patternChar = Character.toLowerCase(patternChar);
				c = Character.toLowerCase(c);
			}

			if (c == patternChar) {
				patternIdx++;
			}
			else if (c != '\r') {
				// A mismatch rewinds to one past where the partial match began. '\r' neither
				// matches nor resets, so text split by carriage returns still matches.
				if (patternIdx > 0) {
					pos -= patternIdx;
				}

				patternIdx = 0;
			}

			done = ((patternIdx >= strLength) || (pos >= cwLength));
		}

		if (patternIdx >= strLength) {
			found = pos - strLength;
		}
		else {
			found = -1;
		}

		return found;
	}

	/**
	 * Searches backwards for the text from the given position and returns its
	 * offset, or -1 if not found.
	 */
	public int findStringInContentBackwards(String str,
	                                          int startPos,
	                                          boolean matchCase) {
		if (str.length() == 0) {
			return -1;
		}

		int pos, patternIdx;
		boolean done;
		char patternChar, c;
		CWContent cwc = (CWContent)getContent();
		Segment seg = new Segment();

		// Get the text of the command window.
		try {
			cwc.getChars(0, cwc.length(), seg);
		}
		catch (BadLocationException e) {
			Log.logException(e);
		}

		CharBuffer textStr = CharBuffer.wrap(seg.array);
		int strLength = str.length();

		assert startPos < textStr.length() : "Start Position must be less than the document length";

		if ((startPos < 0) ||
		    (startPos > textStr.length()) ||
		    (strLength == 0)) {
			return -1;
		}

		// Now do the search.
		patternIdx = strLength - 1;
		pos = startPos;
		done = false;

		while (!done) {
			patternChar = str.charAt(patternIdx);
			c = textStr.charAt(pos--);

			if (!matchCase) {
				patternChar = Character.toLowerCase(patternChar);
				c = Character.toLowerCase(c);
			}

			if (c == patternChar) {
				patternIdx--;
			}
			else if (c != '\r') {
				// A mismatch resumes one before where the partial match began, scanning leftward.
				if (patternIdx < strLength) {
					pos += (strLength - patternIdx) - 1;
				}

				patternIdx = strLength - 1;
			}

			done = ((pos < 0) || (patternIdx < 0));
		}

		if (patternIdx < 0) {
			// pos has gone one past the first matched character, so the match starts at pos + 1.
			return pos + 1;
		}
		else {
			return -1;
		}
	}

	/**
	 * A whole word starts and ends with a letter, digit or '_' and has no such character just
	 * outside it.
	 */
	private boolean isWholeWord(int pt, int len) {
		CWContent cwc = (CWContent)getContent();
		Segment seg = new Segment();

		// Get the text of the command window.
		try {
			cwc.getChars(0, cwc.length(), seg);
		}
		catch (BadLocationException e) {
			Log.logException(e);
		}

	    CharBuffer textStr = CharBuffer.wrap(seg.array);

		char c;

		// Check char before pt
		if (pt > 0) {
			c = textStr.charAt(pt - 1);

			if (Character.isLetterOrDigit(c) || (c == '_')) {
				return false;
			}
		}

		c = textStr.charAt(pt);

		if (!Character.isLetterOrDigit(c) && (c != '_')) {
			return false;
		}

		c = textStr.charAt((pt) + len - 1);

		if (!Character.isLetterOrDigit(c) && (c != '_')) {
			return false;
		}

		// Check char after end
		if (pt + len < textStr.length()) {
			c = textStr.charAt(pt + len);

			return !Character.isLetterOrDigit(c) && (c != '_');
		}

		return true;
	}

	//-- Incremental Search methods
	/**
	 * Called by the incremental search panel when the user has made some changes
	 * in the search box. This method is called on the event dispatch thread. The
	 * return value contains information that to visually indicate the result of
	 * the search in the panel.
	 */
	IncSearchData doIncrementalSearch(String searchStringIn, boolean isForward) {
		// Search string is empty, nothing to be done.
		if ((searchStringIn == null) || (searchStringIn.length() == 0)) {
			return new IncSearchData(
			                         "",
			                         false,
			                         -1,
			                         0,
			                         isForward);
		}

		// A query of a different length starts a fresh wrap cycle.
		if (fLastIncLength != searchStringIn.length()) {
			fWrapped = false;
		}

		fLastIncLength = searchStringIn.length();

		if (!isForward) {
			return doIncrementalSearchBackward(searchStringIn);
		}

		int ret;
		int start = XCmdWndView.getInstance().getSelectionEnd();
		int tempStart = XCmdWndView.getInstance().getSelectionStart();

		boolean hasSelection = (tempStart != start);

		int startPos = start;

		// Searching from the selection start lets a longer query extend the current match in
		// place.
		if (hasSelection) {
			startPos = tempStart;
		}

		if (fFirstInc) {
			fFirstIncPos = startPos;
		}

		// After a wrap, returning to the session's starting point restarts from the document
		// start.
		if (fWrapped && (startPos == fFirstIncPos)) {
			startPos = 0;
		}

		// Match case only when the search string contains upper case characters.
		boolean matchCase = !searchStringIn.toLowerCase().equals(searchStringIn);
		// Case matters only when the query contains an upper-case character.
		ret = findStringInContent(searchStringIn, startPos, matchCase);

		if ((ret == -1) && !fWrapped) {
			fWrapped = true;
			ret = findStringInContent(searchStringIn, 0, true);
		}

		if (ret != -1) {
			XCmdWndView.getInstance().setSelectionStart(ret);
			XCmdWndView.getInstance().setSelectionEnd(ret + searchStringIn.length());
		}
		else {
			Toolkit.getDefaultToolkit().beep();
		}

		fFirstInc = false;

		return new IncSearchData(searchStringIn,
		                             (ret != -1),
		                             ret,
		                             searchStringIn.length(),
		                             isForward);
	}

	public IncSearchData doIncrementalSearchBackward(String searchStringIn) {
		int ret;
		int start = XCmdWndView.getInstance().getSelectionEnd();
		int tempStart = XCmdWndView.getInstance().getSelectionStart();
		boolean hasSelection = (tempStart != start);
		int startPos = tempStart;
		String selectedText = XCmdWndView.getInstance().getSelectedText();

		// If the query still begins with the selected text, the search starts from the selection
		// end so the current match can be found again.
		if (hasSelection && searchStringIn.startsWith(selectedText)) {
			startPos = start;
		}
		else if (hasSelection) {
			startPos = start - 1;
		}

		if (fFirstInc) {
			fFirstIncPos = startPos;
		}

		if (fWrapped && (startPos == fFirstIncPos)) {
			startPos =
			    ((fFirstIncPos + 1) == this.getContent().length() ?
			     fFirstIncPos : fFirstIncPos + 1);
		}

		// Match case only when the search string contains upper case characters.
		boolean matchCase = !searchStringIn.toLowerCase().equals(searchStringIn);
		ret = findStringInContentBackwards(searchStringIn, startPos, matchCase);

		if ((ret == -1) && !fWrapped) {
			fWrapped = true;
			ret =
			    findStringInContentBackwards(searchStringIn,
			                                 sCWDoc.getLength() - 1,
			                                 true);
		}

		if (ret != -1) {
			XCmdWndView.getInstance().getCaret().setDot(ret + searchStringIn.length());
			XCmdWndView.getInstance().getCaret().moveDot(ret);
		}
		else {
			Toolkit.getDefaultToolkit().beep();
		}

		fFirstInc = false;

		return new IncSearchData(searchStringIn,
		                             (ret != -1),
		                             ret,
		                             searchStringIn.length(),
		                             false);
	}

	/**
     * Called by the incremental search panel when the user selects the
     * appropriate option in the panel. Extends the selection to the next
     * word end to the right. If the selection starts at the end of the
     * document, beeps the system.
     */
    void doIncrementalSearchCtrlW() {
        int end = XCmdWndView.getInstance().getSelectionEnd();
        int start = XCmdWndView.getInstance().getSelectionStart();

        if (start == this.getLength()) {
            Toolkit.getDefaultToolkit().beep();
        }
        else {
            CWContent cwc = (CWContent)getContent();
            Segment seg = new Segment();

            // Get the text of the command window.
            try {
                cwc.getChars(0, cwc.length(), seg);
            }
            catch (BadLocationException e) {
                Log.logException(e);
            }

            char[] textArray = seg.array;

            int tempEnd = findWordEndRight(end, textArray);

            // When end is already at a word end, step one character so the next word is taken.
            if ((end == tempEnd) && ((end + 1) < textArray.length)) {
                tempEnd = findWordEndRight(end + 1, textArray);
            }

            end = tempEnd;
        }

        XCmdWndView.getInstance().setSelectionStart(start);
        XCmdWndView.getInstance().setSelectionEnd(end);
    }

    /**
     * Returns the current word end at the cursor (caret)..
     *
     * @param startIdx          position to start look for.
     * @param str               text being searced
     */
    protected int findWordEndRight(int startIdx, char[] str) {
        int i = startIdx;
        int max = str.length;
        boolean isWordC;
        // wasWord is true when the previous character is a word break, and the result is the first
        // break after a word character. Example: in "foo bar" from 0 it returns 3, and from 3 it
        // also returns 3.
        boolean wasWord =    (i == 0) || isWordBreakChar(str[i - 1]);

        for (; i < max; ++i) {
            isWordC = isWordBreakChar(str[i]);

            if (!wasWord && isWordC) {
                return i;
            }
            else {
                wasWord = isWordC;
            }
        }

        return i;
    }
    
    /**
     * Returns true if the given character is not a letter/digit, '_' or '\r'
     */
    protected static boolean isWordBreakChar(char c) {
        // '\r' counts as part of a word, so carriage returns do not split words.
        return  (   (!Character.isLetterOrDigit(c))
                 && (c != '_')
                 && (c != '\r'));
    }

	private static void setPrintingTextSegmentForTesting(Segment seg) {
		sPrintingSegment = seg;
	}

	private static void setPrintingTextRangeForTesting(int start, int end) {
		sPrintRangeStart = start;
		sLastPrintEndPos = sPrintRangeStart;
		sPrintingDone = false;
		sPrintLineCount = -1;
		sPrintCurrentLine = 1;
		sPrintRangeEnd = end;
	}
}
