package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.Log;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.text.print.AttributedCharacters;
import com.mathworks.widgets.text.print.PrintableTextDocument;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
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
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;

/**
 * The document model class for the command window. This class is a Swing
 * <code>PlainDocument</code> implementation that has been adapted for
 * Command Window functionality.
 */

public class CmdWinDocument extends PlainDocument implements PrintableTextDocument {
    /* Offset of the prompt */
    private int fPromptOffset = -1;

    /* Prompt currently in use */
    private Prompt fInUsePrompt = Prompt.NULL_PROMPT;

    /* Style of prompt */
    private Style fPromptStyle;

    /* Backslash n replacement */
    private static final char sBackslashn[] = { '\n' };

    /* Style of icon */
    private Style fIconStyle;

    /* Tip point at which we do updates to screen buffer */
    private static final int UPDATE_TIPPING_POINT = 32768;

    /* Buffer used to stash lines before we append the prompt */
    private static char[] sBeforePromptBuf = new char[UPDATE_TIPPING_POINT + 4096];

    /* Ptr into before prompt buffer */
    private static int sBpIndex = 0;

    /* Before prompt buffer is full */
    private static boolean sBpBufFull = false;

    /* Set while text is inserted before the prompt */
    private static boolean sBeforePrompt = false;

    /* Start print position */
    private static int sPrintRangeStart = 0;

    /* End print position */
    private static int sPrintRangeEnd = 0;

    /* Last print end position */
    private static int sLastPrintEndPos = 0;

    /* Printing done check */
    private static boolean sPrintingDone = false;

    /* Number of lines in the print range */
    private static int sPrintLineCount = 1;

    /* Current print line */
    private static int sPrintCurrentLine = 1;

    /* Find position */
    private int fFindPos = -1;

    /* Last incremental search string */
    private String fLastIncString;

    /* Last incremental start location */
    private int fLastIncLoc = 0;

    /* Last incremental search length */
    private int fLastIncLength = 0;

    /* Wrap counter */
    private int fWrapCounter;

    /* Check for first incremental character */
    private boolean fFirstInc = true;

    /* Position of incremental search first char */
    private int fFirstIncPos = -1;

    /* Check for end wrap */
    private boolean fWrapped = false;

    /* Max lines to display in the command window */
    private static int sMaxLines = 5000;

    /* Empty character array */
    private static final char sEmpty[] = new char[0];

    /* Special characters list */
    private static Vector sSpecialCharacters = null;

    /* Html Tag information */
    private static Vector sHtmlLinkObject = null;

    /* Means its a link id */
    private static final String LINK_ID = ColorPrefs.HTML_CATEGORIES[0];

    /* Means its an error */
    private static final String ERROR_ID = ColorPrefs.M_CATEGORIES[5];

    /* Position tracking the end of the document text */
    private Position fEndTextPosition = null;

    /* Used to tell if we have split the html tag over a char buffer update */
    private int fHyperlinkPos = -1;

    /* Content for the document */
    private static Content sContent = new CWContent();

    /* Singleton document instance */
    private static final CmdWinDocument sCWDoc = new CmdWinDocument(sContent);

    /**
     * The constructor for this class.
     */
    private CmdWinDocument(Content c) {
        super(c);
        // A Position moves with edits. getPromptLineEndOffset can therefore read the current end
        // from it at any time.
        fEndTextPosition = CmdWinDocument.this.getEndPosition();
        addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Kills the edit so it cannot be undone or redone. Every insert, remove or change
                // made while sBeforePrompt is set (output text, prompt insertion, clearing) stays
                // out of undo.
                if (sBeforePrompt)
                    ((AbstractDocument.DefaultDocumentEvent) e).die();
            }

            public void removeUpdate(DocumentEvent e) {
                // Removals follow the same rule as inserts.
                insertUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                // Attribute changes follow the same rule as inserts.
                insertUpdate(e);
            }
        });
    }

    /**
     * Adds the specified syntax tokens to the document in the given range.
     */
    private void addAttributesToElements(int start, int end, Object[] syntaxTokens) {
        addAttributesToElements(start, end, syntaxTokens, null, null);
    }

    /**
     * Adds the specified syntax tokens to the document in the given range.
     */
    private void addAttributesToElements(int start, int end, Object[] syntaxTokens, int linkStartTokens[],
            String linkTokens[]) {
        // Acquire the write lock.
        writeLock();
        try {
            // Get the document's root element.
            Element rootElement = getDefaultRootElement();
            Assert._assert(rootElement != null);

            // Get the start and end element indices.
            int startIndex = rootElement.getElementIndex(start);
            int endIndex = rootElement.getElementIndex(end);

            // The first offset on the element starting at start needs to be shifted
            // if the prompt started on this line
            if (syntaxTokens != null) {
                // Token offsets come from syntaxUpdate, which tokenizes the text after the prompt.
                // On the prompt's own line, each offset past the prompt is shifted by the prompt
                // length so it counts from the prompt's start. Example: prompt at 100 with length
                // 2 and start 102: offset 0 gives 102 > 100 and becomes 2.
                int promptPos = getPromptOffset();
                int promptIndex = rootElement.getElementIndex(promptPos);
                // This is the array stored in syntaxTokens, so the shift also changes the tokens
                // that get attached.
                int offsets[] = (int[]) syntaxTokens[0];
                if (promptIndex == startIndex)
                    for (int i = 0; i < offsets.length; i++) {
                        // linkStartTokens, when given, must be at least as long as offsets. An
                        // entry of -1 means no link and is never shifted.
                        if (offsets[i] + start > promptPos)
                            offsets[i] += getInUsePromptLength();
                        if (linkStartTokens != null && linkStartTokens[i] != -1
                                && linkStartTokens[i] + start > promptPos)
                            linkStartTokens[i] += getInUsePromptLength();
                    }
            }
            // Iterate across the elements in the element range.
            for (int i = startIndex; i <= endIndex; i++) {
                // Get the element at this index.
                Element element = rootElement.getElement(i);

                // If this is a leaf element, then add the symbol attributes
                // to the supplied range.
                if (element instanceof AbstractDocument.LeafElement) {
                    // Cast the element as a leaf element.
                    AbstractDocument.LeafElement leafElement = (AbstractDocument.LeafElement) element;
                    // Add all of the attributes to this element.
                    if (syntaxTokens != null) {
                        // A line's tokens live in parallel arrays. "SyntaxTokens" holds {int[]
                        // start offsets, String[] tags}. "LinkStartTokens" holds int link starts,
                        // with -1 for none. "HtmlLink" holds the link locations.
                        leafElement.addAttribute("SyntaxTokens", syntaxTokens);
                        if (linkStartTokens != null) {
                            leafElement.addAttribute("HtmlLink", linkTokens);
                            leafElement.addAttribute("LinkStartTokens", linkStartTokens);
                        }
                    } else {
                        // Only clear the attributes if there no html link on this line
                        Object link = leafElement.getAttribute("HtmlLink");
                        // A null token array normally clears the line, but a line that carries a
                        // link keeps all its attributes.
                        if (link == null)
                            leafElement.removeAttributes(leafElement.getAttributes());
                    }
                }
            }
        }
        // Make sure the write lock is released.
        finally {
            writeUnlock();
        }
    }

    /**
     * Adds link or error syntax tokens to the document in the given range.
     */
    private void addHtmlAttribute(int start, int length, String location, boolean error) {
        // The local names are crossed relative to the keys: linkTokens holds "LinkStartTokens"
        // (ints) and linkStartTokens holds "HtmlLink" (strings).
        Object syntaxTokens[] = null;
        int linkTokens[] = null;
        String linkStartTokens[] = null;
        String tag;
        if (error)
            tag = ERROR_ID;
        else
            tag = LINK_ID;

        // The closing entry gets this tag. A link returns to plain text after its end, while error
        // text keeps the error tag past a link.
        String token = null;
        if (error)
            token = ERROR_ID;

        // Get the document's root element.
        Element rootElement = getDefaultRootElement();
        Assert._assert(rootElement != null);

        // Get the start and end element indices.
        int startIndex = rootElement.getElementIndex(start);
        int endIndex = rootElement.getElementIndex(start + length);

        // Iterate across the elements in the element range.
        for (int i = startIndex; i <= endIndex; i++) {
            // Get the element at this index.
            Element element = rootElement.getElement(i);
            // Offsets stored on a line are relative to the line element's start.
            int startOffset = element.getStartOffset() + 0;

            // A null location marks a plain error range. Its link start is -1, so getLinks ignores
            // it.
            int linkStart = -1;
            if (location == null)
                linkStart = -1;
            else
                linkStart = start - startOffset;

            // If this is a leaf element, then add the symbol attributes
            // to the supplied range.
            if (element instanceof AbstractDocument.LeafElement) {
                // Cast the element as a leaf element.
                AbstractDocument.LeafElement le = (AbstractDocument.LeafElement) element;
                // Get the tokens already attached to this line.
                syntaxTokens = (Object[]) le.getAttribute("SyntaxTokens");
                linkTokens = (int[]) le.getAttribute("LinkStartTokens");
                linkStartTokens = (String[]) le.getAttribute("HtmlLink");
                // Add all of the attributes to this element.
                if (syntaxTokens != null) {
                    int[] offsetStarts = (int[]) syntaxTokens[0];
                    String temp[] = (String[]) syntaxTokens[1];
                    // The existing tokens are copied and two entries are appended: one at the
                    // range start and one at the range end.
                    int[] newOffsetStarts = new int[offsetStarts.length + 2];
                    String[] newTags = new String[offsetStarts.length + 2];
                    // A line with tokens but no link arrays gets arrays filled with -1 and null,
                    // the same length as its offsets.
                    if (linkTokens == null) {
                        linkTokens = new int[offsetStarts.length];
                        for (int j = 0; j < linkTokens.length; j++)
                            linkTokens[j] = -1;
                    }
                    if (linkStartTokens == null) {
                        linkStartTokens = new String[offsetStarts.length];
                        for (int j = 0; j < linkTokens.length; j++)
                            linkStartTokens[j] = null;
                    }
                    int[] newLinkStarts = new int[linkTokens.length + 2];
                    String[] newLinks = new String[linkStartTokens.length + 2];
                    for (int k = 0; k < offsetStarts.length; k++) {
                        newOffsetStarts[k] = offsetStarts[k];
                        newTags[k] = temp[k];
                        newLinkStarts[k] = linkTokens[k];
                        newLinks[k] = linkStartTokens[k];
                    }
                    // Example: a line starting at 40 with start 45 and length 6 gets offsets 5
                    // (tag and location) and 11 (token and no link).
                    newOffsetStarts[newOffsetStarts.length - 2] = start - (int) startOffset + 0;
                    newTags[newOffsetStarts.length - 2] = tag;
                    newLinkStarts[newOffsetStarts.length - 2] = linkStart;
                    newLinks[newOffsetStarts.length - 2] = location;
                    newOffsetStarts[newOffsetStarts.length - 1] = length + start - (int) startOffset + 0;
                    newTags[newOffsetStarts.length - 1] = token;
                    newLinkStarts[newOffsetStarts.length - 1] = -1;
                    newLinks[newOffsetStarts.length - 1] = null;
                    syntaxTokens = new Object[2];
                    syntaxTokens[0] = newOffsetStarts;
                    syntaxTokens[1] = newTags;
                    linkTokens = newLinkStarts;
                    linkStartTokens = newLinks;
                    // The leaf's attributes are cleared and then the three arrays are set again
                    // below.
                    le.removeAttributes(le.getAttributes());
                }
                else {
                    // The line had no tokens, so only the two new entries are stored.
                    syntaxTokens = new Object[2];
                    int[] startOffsets = new int[2];
                    startOffsets[0] = start - (int) startOffset + 0;
                    startOffsets[1] = length + start - (int) startOffset + 0;
                    syntaxTokens[0] = startOffsets;
                    String[] tags = new String[2];
                    tags[0] = tag;
                    tags[1] = token;
                    syntaxTokens[1] = tags;
                    linkTokens = new int[2];
                    linkTokens[0] = linkStart;
                    linkTokens[1] = -1;
                    linkStartTokens = new String[2];
                    linkStartTokens[0] = location;
                    linkStartTokens[1] = null;

                }
                le.addAttribute("SyntaxTokens", syntaxTokens);
                le.addAttribute("HtmlLink", linkStartTokens);
                le.addAttribute("LinkStartTokens", linkTokens);

            }
        }

    }

    /**
     * Appends a prompt to the end of the document.
     */
    void appendPrompt() throws BadLocationException {
        // Get the current end line offset.
        int offset = getPromptLineEndOffset(true);
        if (offset == -1)
            throw new BadLocationException("Can't get offset for append prompt", offset);
        insertPrompt(offset);

    }

    /**
     * Buffers the before prompt strings, if text buffer get too large or the flush flag
     * is turned on, we dump the buffer.
     * 
     * @param str
     *            char[] - input characters
     * @param strLen
     *            int - number of characters
     * @param gimmeIt
     *            boolean - flush the buffer now
     * @param error
     *            boolean - the text is an error
     */
    void bufferBeforePrompt(char[] str, int strLen, boolean gimmeIt, boolean error) {
        // All buffer state is static and guarded by the buffer's monitor. The flush runnable takes
        // the same lock.
        synchronized (sBeforePromptBuf) {
            // An empty call with nothing buffered, or with a flush already pending, has nothing to
            // do.
            if ((strLen == 0) && (sBpBufFull || (sBpIndex == 0)))
                return;

            // Wait up to 0.5 sec for the buffer to be flushed; if it is still full,
            // insert this text on its own
            if (sBpBufFull) {
                try {
                    // wait releases the lock, so the pending flush can run. Its notifyAll wakes
                    // this thread early.
                    sBeforePromptBuf.wait(500);
                }
                catch (Exception e) {
                    int fake = -1;
                }
                // Still full after the wait: this text is queued on its own. The flush was queued
                // earlier, and the event queue runs in order, so output order is kept.
                if (sBpBufFull) {
                    char[] tempArray;
                    try {
                        // The insert runs later on the event thread. It must not read the caller's
                        // array after this call returns, so the text is copied.
                        tempArray = new char[strLen];
                    }
                    catch (java.lang.OutOfMemoryError e) {
                        // If we are totally out of memory, try to wait a while
                        while (sBpBufFull) {
                            try {
                                sBeforePromptBuf.wait(250);
                            }
                            catch (Exception e2) {
                            }
                        }
                        // Now try again.
                        tempArray = new char[strLen];
                    }
                    System.arraycopy(str, 0, tempArray, 0, strLen);
                    final char[] charArray = tempArray;
                    Runnable r = new Runnable() {
                        public void run() {
                            Assert._assert(charArray != null);
                            try {
                                insertBeforePrompt(charArray, strLen, true, error);
                            }
                            catch (Exception e) {
                                ;
                            }
                        }
                    };
                    EventQueue.invokeLater(r);
                    return;
                }
            }

            // If there is a string copy it into the buffer
            if ((strLen != 0) && (str != null)) {
                // The buffer holds 32768 + 4096 = 36864 chars. Flushing starts once the index
                // passes 32768, so a single call must not exceed 4096 chars or the copy overruns.
                System.arraycopy(str, 0, sBeforePromptBuf, sBpIndex, strLen);
                sBpIndex += strLen;
            }

            // If buffer full, or we need to dump it now, do it;
            if ((sBpIndex > UPDATE_TIPPING_POINT) || gimmeIt) {
                // The flag is set before queuing. Callers arriving before the event thread empties
                // the buffer then wait instead of writing into it.
                sBpBufFull = true;

                Runnable r = new Runnable() {
                    public void run() {
                        synchronized (sBeforePromptBuf) {
                            try {
                                // The whole buffer is inserted with the error flag of the call
                                // that triggered the flush.
                                insertBeforePrompt(sBeforePromptBuf, sBpIndex, true, error);
                            }
                            catch (Exception e) {
                            }
                            // Reset buffer pointer
                            finally {
                                // Reset in finally so waiting writers are released even when the
                                // insert fails.
                                sBpIndex = 0;
                                sBpBufFull = false;
                                sBeforePromptBuf.notifyAll();
                            }
                        }
                    }
                };
                // Now update the document
                EventQueue.invokeLater(r);
            }
        }
    }

    /**
     * Clears the contents of the Command Window.
     */
    void clear() {
        try {
            // The new prompt goes in at 0 and everything after it is removed. With sBeforePrompt
            // set, no syntax update runs and the removal cannot be undone.
            insertPrompt(0);
            sBeforePrompt = true;
            remove(getInUsePromptLength(), getLength() - getInUsePromptLength());
            sBeforePrompt = false;
        }
        catch (Exception x) {
            Log.logException(x);
        }
    }

    /**
     * Reuses the attributes of the paragraph when the new leaf starts at the paragraph
     * start and lies within it.
     */
    protected Element createLeafElement(Element parent, AttributeSet a, int p0, int p1) {
        Element map = null;
        try {
            // A leaf that starts a paragraph and ends inside it takes over that paragraph's
            // attributes. Syntax and link tokens therefore survive when the line element is
            // rebuilt.
            map = getParagraphElement(p0);
        }
        catch (Exception e) {
        }
        if ((map != null) && (map.getStartOffset() == p0) && ((map.getEndOffset() - 1) >= p1))
            a = map.getAttributes();
        return super.createLeafElement(parent, a, p0, p1);

    }

    /**
     * Flush the before prompt buffer.
     */
    void flushBeforePrompt() {
        // A zero-length call with gimmeIt forces the pending text out at once.
        bufferBeforePrompt(null, 0, true, false);
    }

    /**
     * Initializes printing search criteria for future printing.
     */
    public void startingPrinting(int range0, int range1) {
        CmdWinDocument.sPrintRangeStart = range0;
        CmdWinDocument.sPrintRangeEnd = range1;
        sLastPrintEndPos = CmdWinDocument.sPrintRangeStart;
        sPrintingDone = false;
        // -1 tells createPrintIterators to count the lines in the range on its first call.
        sPrintLineCount = -1;
        sPrintCurrentLine = 1;
    }

    /**
     * Create a print-page iterator.
     * <p>
     * Each AttributedCharacterIterator should be a set of lines terminated by a '\n'.
     */
    public AttributedCharacterIterator[] createPrintIterators(int lines) {
        // Printing is finished.
        if (sPrintingDone) {
            return null;
        }

        int printLimit = CmdWinDocument.sPrintRangeEnd;
        LinkedList pages = new LinkedList();
        // Get printing body font.
        Font font = CmdWinPrefs.getPrintingBodyFont();
        int[] searchRet = null;
        // Retrieve preference whether to print line numbers.
        int options = CmdWinPrefs.getPrintOptions();
        boolean printLineNumbers = false;
        // Option bit 4 turns on line numbers.
        printLineNumbers = (options & 4) != 0;
        // Compute number of lines to print.
        if (printLineNumbers && sPrintLineCount == -1) {
            Segment maxArr = new Segment();
            try {
                sCWDoc.getText(CmdWinDocument.sPrintRangeStart, CmdWinDocument.sPrintRangeEnd
                        - CmdWinDocument.sPrintRangeStart, maxArr);
            }
            catch (BadLocationException e) {
                Log.logException(e);
            }
            int index = CmdWinDocument.sPrintRangeStart;
            // The loop runs once per newline and once more for the final miss. Starting from -1,
            // the count equals the number of newlines. Example: 3 newlines give 3.
            while (index != -1) {
                searchRet = findPattern("\n", index, maxArr);
                index = searchRet[1];
                sPrintLineCount++;
            }
        }

        // Line number width in characters.
        int lineNumberWidth = new Integer(sPrintLineCount).toString().length();
        /*
         * Make use of the tab preference when printing. This is kind of tricky since we
         * need to expand tab chars in the ranges which we are printing.
         */

        Segment arr = new Segment();
        try {
            sCWDoc.getText(CmdWinDocument.sPrintRangeStart, CmdWinDocument.sPrintRangeEnd
                    - CmdWinDocument.sPrintRangeStart, arr);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }

        int prevNewLine = -1;
        char[] oneSpace = { ' ' };
        char[] sarray = arr.array;
        // Work on a copy so the tabs can be expanded
        CharBuffer cbuf = new CharBuffer();
        // Tabs are expanded in this copy, so the document text is never changed.
        cbuf.append(sarray);
        java.nio.CharBuffer cb = java.nio.CharBuffer.wrap(cbuf.getRawBuf());
        int lastPrintEndPos = CmdWinDocument.sLastPrintEndPos;
        int tmpPrintEnd = CmdWinDocument.sPrintRangeStart;
        int[] newLineRet;
        // See if we have an in range tab
        searchRet = findPattern("\t", CmdWinDocument.sPrintRangeStart, cb);
        if (searchRet[0] != -1) {
            // Go to the nearest newline so we can calculate how much space we need
            // to expand
            int curTmpPrintEnd = searchRet[0];
            if (curTmpPrintEnd > 0) {
                int tempSelStart = curTmpPrintEnd - 1;
                newLineRet = findPattern("\n", curTmpPrintEnd, cb);
                // Walks back from the tab to the nearest earlier newline. prevNewLine is the
                // column origin used to size the tab.
                while ((newLineRet[0] > searchRet[0]) && (newLineRet[0] != -1)) {
                    if (tempSelStart == 0) {
                        prevNewLine = 0;
                        break;
                    }
                    else {
                        newLineRet = findPattern("\n", tempSelStart--, cb);
                        prevNewLine = newLineRet[1];
                    }
                }
            }
            else
                prevNewLine = 0;

            int tabEnd = searchRet[1];
            int additionalSelectedSpace = 0;
            // Number of characters in a tab.
            int TAB_WIDTH = (int) CmdWinPrefs.getTabSize();
            char[] spaceArray = new char[TAB_WIDTH];
            Arrays.fill(spaceArray, 0, TAB_WIDTH, ' ');
            int numBlankSpaces;
            // Now replace any tab chars while the context is correct
            while ((tabEnd != -1) && (tabEnd < printLimit)) {
                // A tab becomes TAB_WIDTH minus (distance from prevNewLine) mod TAB_WIDTH
                // spaces. Example: TAB_WIDTH 4 and distance 6 give 2 spaces.
                numBlankSpaces = searchRet[0] - prevNewLine;
                numBlankSpaces = TAB_WIDTH - (numBlankSpaces - ( (numBlankSpaces / TAB_WIDTH)) * TAB_WIDTH);
                // Tabs are on TAB_WIDTH boundaries
                if (numBlankSpaces == 0)
                    numBlankSpaces = TAB_WIDTH;
                additionalSelectedSpace = additionalSelectedSpace + numBlankSpaces - 1;
                cbuf.replace(searchRet[0], searchRet[1], spaceArray, 0, numBlankSpaces);
                // replace can reallocate the raw buffer, so it is wrapped again before the next
                // search.
                cb = java.nio.CharBuffer.wrap(cbuf.getRawBuf());
                // Continue search where we left off
                searchRet = findPattern("\t", searchRet[1], cb);
                if (searchRet[0] != -1) {
                    int tempSelStart = searchRet[0] - 1;
                    newLineRet = findPattern("\n", searchRet[0], cb);
                    while ((newLineRet[0] > searchRet[0]) && (newLineRet[0] != -1)) {
                        newLineRet = findPattern("\n", tempSelStart--, cb);
                        prevNewLine = newLineRet[1];
                    }

                }
                // One tab char became numBlankSpaces chars, so the print limit moves right by
                // numBlankSpaces - 1. Example: 4 spaces move it by 3.
                tabEnd = searchRet[1];
                // The expanded tab widens the range to print
                printLimit += numBlankSpaces - 1;
            }
            // From here on, printing reads the tab-expanded text.
            sarray = cb.array();
        }
        Segment element = new Segment(sarray, lastPrintEndPos, (tmpPrintEnd));
        
        int linesThisPage = 0;
        // First thing, loop across lines on the current page
        while ((tmpPrintEnd != -1) && (linesThisPage < lines)) {
            int charactersOnThisLine = 0;
            int newLocEnd = 0;
            // Each pass prints one line. searchRet[0] is the newline's index and searchRet[1] the
            // index just after it.
            searchRet = findPattern("\n", CmdWinDocument.sLastPrintEndPos, element);
            tmpPrintEnd = searchRet[1];
            if (tmpPrintEnd != -1) {
                // One attributed character iterator per line.
                AttributedCharacters line = new AttributedCharacters();
                // Add line numbers if necessary.
                if (printLineNumbers) {
                    // Numbers are right-justified in the digit count of the total plus one space.
                    // Example: 120 lines give width 3, so line 7 prints as "  7 ".
                    char[] lineNumber = new char[lineNumberWidth + 1];
                    Arrays.fill(lineNumber, ' ');
                    String printNumber = new Integer(sPrintCurrentLine).toString();
                    // Right-justify line numbers.
                    int numberStart = lineNumberWidth;
                    numberStart -= printNumber.length();
                    for (int i = 0; i < printNumber.length(); i++) {
                        lineNumber[numberStart] = printNumber.charAt(i);
                        numberStart++;
                    }

                    // Append line number to print document.
                    line.append(lineNumber, font, Color.black);
                    sPrintCurrentLine++;
                }

                // A line running past the print limit is cut there and becomes the last line
                // printed.
                if (searchRet[0] >= printLimit) {
                    searchRet[0] = printLimit;
                    tmpPrintEnd = -1;
                }

                Element root = getDefaultRootElement();
                Assert._assert(root != null);
                Element elem = root.getElement(root.getElementIndex(lastPrintEndPos));
                if (elem instanceof AbstractDocument.LeafElement) {
                    AbstractDocument.LeafElement map = (AbstractDocument.LeafElement) elem;
                    Object[] results = (Object[]) map.getAttribute("SyntaxTokens");
                    int linkTokens[] = (int[]) map.getAttribute("LinkStartTokens");
                    if (results != null) {
                        int offsets[] = (int[]) results[0];
                        // Text before the first token prints in the default color.
                        if (offsets[0] > lastPrintEndPos) {
                            line.append(sarray, lastPrintEndPos, offsets[0] - lastPrintEndPos, font,
                                    getPrintingColorFromPrefs(null));
                            charactersOnThisLine += offsets[0] - lastPrintEndPos;
                            lastPrintEndPos = offsets[0];
                        }
                        String tokens[] = (String[]) results[1];
                        // Skip the tokens that start before the print position
                        int HTMLLineCounter = 0;
                        // Skips tokens that start before the current position. It never moves past
                        // the last token.
                        while ((HTMLLineCounter < (tokens.length - 1)) && (offsets[HTMLLineCounter] < lastPrintEndPos)
                                && (offsets[HTMLLineCounter] < searchRet[0])) {
                            HTMLLineCounter++;
                        }

                        if (offsets[HTMLLineCounter] > lastPrintEndPos) {
                            if (HTMLLineCounter != 0) {
                                if (searchRet[0] > offsets[HTMLLineCounter])
                                    newLocEnd = offsets[HTMLLineCounter];
                                else
                                    newLocEnd = searchRet[0];
                                line.append(sarray, lastPrintEndPos, newLocEnd - lastPrintEndPos, font,
                                        getPrintingColorFromPrefs(tokens[HTMLLineCounter - 1]));
                                charactersOnThisLine += (newLocEnd - lastPrintEndPos);
                            }
                        }
                        int adjustedLineEnd;
                        // Token m covers offsets[m] up to offsets[m + 1], clipped at the newline.
                        // The last token runs to the newline.
                        for (int m = HTMLLineCounter; m < tokens.length; m++)
                            if (m < (tokens.length - 1)) {
                                if (searchRet[0] > offsets[m + 1])
                                    newLocEnd = offsets[m + 1];
                                else
                                    newLocEnd = searchRet[0];

                                if (searchRet[0] < offsets[m]) {
                                    tmpPrintEnd = searchRet[1];
                                    break;
                                }
                                else {
                                    line.append(sarray, offsets[m], newLocEnd - offsets[m], getFontForID(tokens[m], font),
                                            getPrintingColorFromPrefs(tokens[m]));
                                    charactersOnThisLine += offsets[m + 1] - offsets[m];
                                }
                            }
                            else {
                                if (searchRet[0] > offsets[m]) {
                                    // Handle the case where our last character is \n and it starts the
                                    // next string in our token list's start offsets
                                    if (sarray[offsets[m]] == '\n' && sarray.length >= offsets[m] + 1) {
                                        // Special case for \n found on the end
                                        if ((offsets[m] + 1) != searchRet[0]) {
                                            if (sLastPrintEndPos < searchRet[0]) {
                                                adjustedLineEnd = CmdWinDocument.sLastPrintEndPos > (offsets[m] + 1) ? CmdWinDocument.sLastPrintEndPos
                                                        : (offsets[m] + 1);

                                                line.append(sarray, adjustedLineEnd, searchRet[0] - adjustedLineEnd,
                                                        getFontForID(tokens[m], font), getPrintingColorFromPrefs(tokens[m]));
                                                charactersOnThisLine += searchRet[0] - (offsets[m] + 1);
                                            }
                                        }
                                    } else {

                                        if (sLastPrintEndPos < searchRet[0]) {
                                            adjustedLineEnd = CmdWinDocument.sLastPrintEndPos > offsets[m] ? CmdWinDocument.sLastPrintEndPos
                                                    : offsets[m];
                                            line.append(sarray, adjustedLineEnd, searchRet[0] - adjustedLineEnd,
                                                    getFontForID(tokens[m], font), getPrintingColorFromPrefs(tokens[m]));
                                            charactersOnThisLine += searchRet[0] - offsets[m];
                                        }
                                    }
                                }
                            }
                    }
                    else {
                        if (searchRet[0] > lastPrintEndPos) {

                            line.append(sarray, lastPrintEndPos, searchRet[0] - lastPrintEndPos, font,
                                    getPrintingColorFromPrefs(null));
                            charactersOnThisLine += searchRet[0] - lastPrintEndPos;
                        }
                    }
                }
                else {
                    line.append(sarray, lastPrintEndPos, searchRet[0] - 1 - lastPrintEndPos, font,
                            getPrintingColorFromPrefs(null));
                    charactersOnThisLine += searchRet[0] - 1 - lastPrintEndPos;

                }

                // Handle the case where no characters were added for this line.
                if (charactersOnThisLine == 0)
                    line.append(oneSpace, 0, 1, font, getPrintingColorFromPrefs(null));
                // Empty lines get one space, so every line yields at least one character.
                pages.add(line.iterator());
                CmdWinDocument.sLastPrintEndPos = tmpPrintEnd;
                lastPrintEndPos = tmpPrintEnd;
            }
            linesThisPage++;
            if (tmpPrintEnd == -1)
                sPrintingDone = true;
        }
        // Remember where we got to so the next page knows where to go.
        CmdWinDocument.sLastPrintEndPos = tmpPrintEnd;
        // The position is kept for the next page. It is -1 once the range is used up.
        return (AttributedCharacterIterator[]) pages.toArray(new AttributedCharacterIterator[0]);
    }

    /*
     * Convenience method to get the color to display in the document.
     */
    private static Color getPrintingColorFromPrefs(String colorKey) {
        // Option bit 0x1000 prints everything black. A null key uses the plain text color.
        if ((CmdWinPrefs.getPrintOptions() & 0x1000) != 0)
            return Color.black;
        else if (colorKey == null)
            return ColorPrefs.getTextColor();
        else
            return ColorPrefs.getColorPref(colorKey);
    }

    /*
     * Convenience method to get the appropriate font (plain, bold, italic) to print a
     * given token.
     */
    private static Font getFontForID(String id, Font stockFont) {

        // Style changes apply only when a bit in 0x1800 is set. Ids ending in M_CATEGORIES[1]
        // print italic and ids ending in M_CATEGORIES[0] print bold.
        if (((CmdWinPrefs.getPrintOptions() & 0x1800) != 0) && (id != null)) {
            if (id.endsWith(ColorPrefs.M_CATEGORIES[1]))
                return stockFont.deriveFont(Font.ITALIC);
            else if (id.endsWith(ColorPrefs.M_CATEGORIES[0]))
                return stockFont.deriveFont(Font.BOLD);
            else
                return stockFont;
        }
        else
            return stockFont;
    }

    /**
     * Search through a char array for a passed in string.
     * 
     * @param p_search
     *            String that you are looking for.
     * @param p_start
     *            Where in the search array to start searching.
     * @param p_tar
     *            Segment array that you are searching.
     */
    private static int[] findPattern(String p_search, int p_start, Segment p_tar) {
        // Wraps the Segment's whole backing array, ignoring its offset and count. p_start is an
        // index into that array.
        return findPattern(p_search, p_start, java.nio.CharBuffer.wrap(p_tar.array));
    }

    /**
     * Search through a char buffer for a passed in pattern.
     * 
     * @param p_search
     *            Pattern that you are looking for.
     * @param p_start
     *            Where in the search buffer to start searching.
     * @param p_tar
     *            Character buffer that you are searching.
     */
    private static int[] findPattern(String p_search, int p_start, java.nio.CharBuffer p_tar) {
        int vallues[] = new int[2];
        vallues[0] = -1;
        vallues[1] = -1;

        try {
            // p_search is compiled as a regular expression, so callers pass regex text such as
            // "<a\\shref". It returns {start, end} of the first match at or after p_start, or {-1,
            // -1}.
            Pattern p = Pattern.compile(p_search);
            Matcher m = p.matcher(p_tar);
            if (m.find(p_start)) {
                vallues[0] = m.start();
                vallues[1] = m.end();
            }
        }
        catch (IndexOutOfBoundsException p_err) {
            // A start outside the buffer is logged and reported as no match.
            Log.printLn("Illegal starting index: " + p_start);
            Log.logException(p_err);
        }
        catch (Exception p_e) {
            Log.logException(p_e);
        }
        return vallues;
    }

    /**
     * Get position of the first character after the prompt.
     * 
     * @return int First character position after the prompt.
     */
    int getAfterThePrompt() {
        // Example: a prompt of length 3 at offset 100 gives 103.
        return getPromptOffset() + getInUsePromptLength();
    }

    /**
     * Get the current prompt.
     * 
     * @return Prompt Prompt type.
     */
    Prompt getCurrentPrompt() {
        return fPrompt;
    }

    /**
     * Get the current prompt's line.
     * 
     * @param p_segment
     *            Segment
     */
    void getCurrentPromptLine(Segment p_segment) throws BadLocationException {
        getText(getAfterThePrompt(), getPromptLineEndOffset(false) - getAfterThePrompt(), p_segment);
    }

    /**
     * Get singleton instance of this class.
     * 
     * @return CmdWinDocument The singleton document.
     */
    public static CmdWinDocument getInstance() {
        return sCWDoc;
    }

    /**
     * Get the prompt currently in use.
     * 
     * @return Prompt Prompt type.
     */
    Prompt getInUsePrompt() {
        return fInUsePrompt;
    }

    /**
     * Convenience method to get the in-use prompt's length.
     * 
     * @return int The in-use prompt's length.
     */
    int getInUsePromptLength() {
        return fInUsePrompt.length();
    }

    /**
     * Get the offset of the last current-line position.
     * 
     * @param p_include_prompt
     *            boolean True to keep a trailing newline in the offset.
     * @return int Offset of the last current-line position.
     */
    int getPromptLineEndOffset(boolean p_include_prompt) {
        // AbstractDocument's end position sits one past the implied trailing newline, so
        // subtracting 1 gives getLength().
        int end = fEndTextPosition.getOffset() - 1;
        // The prompt line must be the last line of the document.
        Assert._assert(end >= getAfterThePrompt(), "end offset < end of prompt " + end + "; "
                + getAfterThePrompt());

        // With false, a trailing '\n' is left out of the line.
        if (!p_include_prompt) {
            if (end == getAfterThePrompt()) {
                return end;
            }
            // Exclude a trailing newline.
            Segment crChk = new Segment();
            try {
                getText(end - 1, 1, crChk);
            }
            catch (BadLocationException ex) {
                Log.logException(ex);
            }

            if (crChk.first() == '\n')
                end--;
        }
        return end;
    }

    /**
     * Get the prompt offset.
     * 
     * @return int Prompt position (must be < end of document!).
     */
    int getPromptOffset() {
        return fPromptOffset;
    }

    /**
     * Insert supplied string right after the prompt.
     * 
     * @param p_string
     *            Input string.
     */
    void insertAtPrompt(String p_string) throws BadLocationException {
        // Text typed at the prompt goes right after it, not at the end of the document.
        insertString(getAfterThePrompt(), p_string, null);

    }

    /**
     * Insert before the prompt.
     * 
     * @param inputChars
     *            Characters to insert.
     * @param length
     *            Number of characters to insert.
     */
    void insertBeforePrompt(char[] inputChars, int length, boolean syntaxColor, boolean err) throws BadLocationException {
		try {
		    // Inserting at the prompt offset pushes the prompt and anything after it to the right.
		    insertChars(getPromptOffset(), inputChars, length, syntaxColor, err);
		    // Text after the prompt was typed ahead. If no prompt is shown and the output does not
		    // end a line, a type-ahead prompt is placed after the output.
		    if (getAfterThePrompt() != getLength()) {
		        // length must be at least 1 here.
		        char lastChar = inputChars[length - 1];
		        if (getInUsePrompt() == Prompt.NULL_PROMPT && lastChar != '\n') {
		            setPrompt(Prompt.TYPEAHEAD_PROMPT);
		            replacePrompt(); // insert new prompt after text.
		        }
		    }
		}
		catch (OutOfMemoryError e) {
		    // Halving the line limit makes the next size check trim harder. Example: 5000 becomes
		    // 2500.
		    sMaxLines /= 2;
		}
		catch (BadLocationException e) {
		    // The prompt offset, which may have been incorrectly incremented,
		    // may have the opportunity to get fixed here.
		    setPromptOffset(getLength());
		    // The prompt is moved to the document end and drawn again there.
		    insertPrompt(fPromptOffset);
		}
    }

    /**
     * Internal routine for inserting strings to a document without checking for the
     * prompt, this allows the before prompt strings to get updated.
     * 
     * @param p_offset
     *            int Offset of the insert position.
     * @param p_str
     *            char[] Characters to insert.
     */
    private void insertChars(int p_offset, char p_str[], int length, boolean syntax, boolean hasErrors) throws BadLocationException {
        // Make sure we're on the EDT.
        Assert._assert(EventQueue.isDispatchThread(), "insertChars: Not on dispatch thread");

        // The write lock and the flag are held together. Syntax updates stay off and listeners
        // kill the edit while output text goes in.
        writeLock();
        // Suppress syntax updates and listener events while inserting.
        sBeforePrompt = true;
        try {
            CWContent content = (CWContent) getContent();
            // content.insertChars accepts offsets up to getLength(). The prompt offset satisfies
            // this, since setPromptOffset rejects anything larger.
            content.insertChars(p_offset, p_str, length);

            // Create a document event
            AbstractDocument.DefaultDocumentEvent ev = new AbstractDocument.DefaultDocumentEvent(
                    p_offset, length, DocumentEvent.EventType.INSERT);
            // The elements are rebuilt for the new text before the prompt moves and before
            // listeners are told.
            insertUpdate(ev, null);
            ev.end();
            // Sets the prompt position
            setPromptOffset(getPromptOffset() + length);
            // Dispatch a document event to the document listeners.
            fireInsertUpdate(ev);
            // Special characters are removed only after listeners saw the raw insert. Each removal
            // fires its own event.
            updateAndAdjustSize(content, p_offset, length, hasErrors);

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
     * Attaches syntax tokens for the inserted text.
     */
    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {
        // Do the super insert update.
        super.insertUpdate(chng, attr);
        // Inserts made while sBeforePrompt is set skip the syntax pass.
        if (!sBeforePrompt)
            syntaxUpdate();
    }

    /*
     * Handles the post-removal work.
     */
    protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent chng) {
        // Removals made while sBeforePrompt is set skip the syntax pass.
        if (!sBeforePrompt)
            syntaxUpdate();
    }

    /**
     * Looks for special characters and translates them.
     * 
     * @param content
     *            CWContent Current content.
     * @param start
     *            int Starting point.
     * @param numChars
     *            int Number of characters.
     * @param fError
     *            boolean Is this being called from an error?
     */
    private void fixSpecialCharacters(CWContent content, int start, int numChars, boolean fError) {
        // Local variables.
        boolean found = false;
        boolean doOnce = true;
        boolean readAll = false;
        HtmlLink oneTag;

        // Nothing to see here -- move along.
        if (numChars == 0)
            return;

        // Additional working buffers.
        Segment arrayBuffer = new Segment();
        Segment tempBuffer = new Segment();

        // Setting up link stuff.
        int distInHTMLoffset = 0;
        // The vectors are static and shared. Each call empties them first, so only this range's
        // results remain.
        if (sSpecialCharacters != null) {
            sSpecialCharacters.removeAllElements();
            if (sHtmlLinkObject != null)
                sHtmlLinkObject.removeAllElements();
        }
        else {
            sSpecialCharacters = new Vector();
            sHtmlLinkObject = new Vector();
        }

        try {
            content.getChars(start, numChars, arrayBuffer);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }

        // Search for special characters.
        char p_char = arrayBuffer.setIndex(start);
        while (p_char != CharacterIterator.DONE) {
            // Scans for runs of '\b' or '\r', and for '<' while doOnce is set.
            while ((p_char != CharacterIterator.DONE) && (p_char != '\b') && (p_char != '\r')
                    && !((p_char == '<') && doOnce)) {
                p_char = arrayBuffer.next();
            }
            // Got one? Then handle it.
            if (p_char != CharacterIterator.DONE) {
                // Handle runs of backspaces in series.
                if (p_char == '\b') {
                    // The run starts at this index. Its length is how far next() moves.
                    int index = arrayBuffer.getIndex();
                    while (p_char == '\b')
                        p_char = arrayBuffer.next();

                    // Now we have how many backspaces in a row, new up the special character.
                    if (sSpecialCharacters == null)
                        sSpecialCharacters = new Vector();
                    sSpecialCharacters.addElement(new SpecialCharacter(SpecialCharacter.BLSHB, index,
                            arrayBuffer.getIndex() - index));
                }

                if (p_char == '\r') {
                    // Handle runs of backslash r's in a row.
                    int index = arrayBuffer.getIndex();
                    while (p_char == '\r')
                        p_char = arrayBuffer.next();

                    // Now we have how many backslash r's in a row, new up the special
                    // character.
                    if (sSpecialCharacters == null)
                        sSpecialCharacters = new Vector();
                    sSpecialCharacters.addElement(new SpecialCharacter(CmdWinDocument.SpecialCharacter.BLSHR, index,
                            arrayBuffer.getIndex() - index));

                }

                // Look for a link set.
                if (p_char == '<') {
                    found = true;
                    int start_pound = arrayBuffer.getIndex();

                    int lineStartHtml = start_pound;
                    // The link search starts one char before the '<' and never below 0.
                    int possibleHtmlLink = start_pound - 1;
                    if (possibleHtmlLink < 0)
                        possibleHtmlLink = 0;

                    // Now look for the link setter and calculate placement.
                    lineStartHtml = findPattern("<a\\shref", possibleHtmlLink, arrayBuffer)[0];
                    // A link left open by an earlier insert is searched for again from its start
                    // in the whole document, because its opening tag lies outside this range.
                    if (this.fHyperlinkPos != -1) {
                        // Handle getting the entire array.
                        readAll = true;
                        try {
                            lineStartHtml = this.fHyperlinkPos;
                            // Get all the characters from the beginning to the current
                            // location.
                            content.getChars(0, getLength(), tempBuffer);
                            // Now find the first location of <a href starting at the
                            // hyperlink position.
                            lineStartHtml = findPattern("<a\\shref", lineStartHtml, tempBuffer)[0];
                        }
                        catch (BadLocationException e) {
                            Log.logException(e);
                        }
                    }
                    // varaibles for index values
                    int linkEndPound = -1;
                    int endJustOfA = -1;
                    int endHtml = -1;
                    int startJustOfA = -1;
                    int endItAll = -1;
                    if (lineStartHtml != -1) {
                        // No closing tag yet means the link is remembered in fHyperlinkPos and
                        // finished on a later insert.
                        int foundAll[] = findPattern("</a>", lineStartHtml, readAll ? tempBuffer : arrayBuffer);
                        endItAll = foundAll[0];
                        endJustOfA = foundAll[1];
                        // Remember an unterminated link for the next update
                        if (endJustOfA == -1)
                            this.fHyperlinkPos = lineStartHtml;
                        else
                            this.fHyperlinkPos = -1;

                        startJustOfA = findPattern("\"", lineStartHtml, readAll ? tempBuffer : arrayBuffer)[0];
                        // The end of the second quote match is the index just after the closing
                        // quote of the href value.
                        linkEndPound = findPattern("\"", startJustOfA + 1, readAll ? tempBuffer : arrayBuffer)[1];
                        if (linkEndPound != -1)
                            endHtml = findPattern(">", linkEndPound, readAll ? tempBuffer : arrayBuffer)[0];
                    }
                    else {
                        // The regex search already covered the rest of the range, so no later '<'
                        // can start a link. doOnce stops further '<' checks.
                        found = false;
                        doOnce = false;
                    }

                    /*
                     * If we have our pattern, set a flag accordingly. A problem can arise
                     * here, namely that clear processes may remove certain portions of
                     * the string while we're processing it.
                     */
                    if (found)
                        found = (endJustOfA != -1) && (endHtml != -1) && (startJustOfA != -1)
                                && (linkEndPound != -1);
                    // Any part of the link past this range means it is left for a later insert.
                    if ((lineStartHtml > (start + numChars)) || (endHtml > (start + numChars))
                            || (endJustOfA > (start + numChars)) || (startJustOfA > (start + numChars))
                            || (linkEndPound > (start + numChars))) {
                        // The link is not complete in this range
                        found = false;
                        // Make sure we don't have to read it again.
                        if (lineStartHtml < (start + numChars))
                            this.fHyperlinkPos = lineStartHtml;
                    }

                    /*
                     * If this isn't a properly formed html tag, it's just a stray angle
                     * bracket. Drop to the next iteration.
                     */
                    if (found) {
                        // Get text in between tags.
                        int tempEndHtml = (endHtml + 1);
                        // The location lies between the quotes. Example: `<a href="x">ab</a>` at
                        // 10 gives a 12-char opening tag, tempEndHtml 22, text offset 10, text
                        // length 2, and 16 removed chars.
                        int tempLinkBegin = (startJustOfA + 1);
                        int tempLinkEnd = (linkEndPound - 1);

                        // Add another special character starting with <a href.
                        SpecialCharacter temp = new SpecialCharacter(SpecialCharacter.HTMLLINK, lineStartHtml,
                                tempEndHtml - lineStartHtml);
                        String linkLoc = "";
                        try {
                            linkLoc = getText(tempLinkBegin, tempLinkEnd - tempLinkBegin);
                        }
                        catch (BadLocationException e) {
                            Log.logException(e);
                        }
                        // Add new character to vector.
                        sSpecialCharacters.addElement(temp);

                        // Create an HTML link object to be painted below.
                        int linkLength = (tempEndHtml - lineStartHtml);
                        // Now the offset is just the position we are currently check out
                        // + the characters removed on this line.
                        oneTag = new HtmlLink(tempEndHtml - linkLength - distInHTMLoffset, endItAll - tempEndHtml, linkLoc);
                        // Add the HTML link in to the vector.
                        sHtmlLinkObject.addElement(oneTag);
                        // p_char still holds '<', so the next pass searches for another link from
                        // just before the end of this closing tag.
                        arrayBuffer.setIndex(endJustOfA - 1);

                        // Don't forget the remove </a> tag.
                        sSpecialCharacters.addElement(new SpecialCharacter(SpecialCharacter.HTMLLINK, endItAll, endJustOfA
                                - endItAll));

                        // Make sure we catch the rest of it.
                        distInHTMLoffset += linkLength + 4; // Length of "</a>".
                        // Later links shift left by every tag char removed before them, including
                        // the 4 chars of "</a>".
                        continue;
                    }
                    p_char = arrayBuffer.next();
                }
            }
        }

        /*
         * Now remove the special characters and attach the link and error attributes.
         */
        if ((sSpecialCharacters != null) && ((sSpecialCharacters.size() != 0) || fError)) {
            // Error text always takes this path, even when nothing needs removing.
            removeSpecialCharacters(content);

            int tempOffset = start;
            if ((sHtmlLinkObject != null) && (sHtmlLinkObject.size() > 0)) {
                for (int i = 0; i < sHtmlLinkObject.size(); i++) {
                    // For error text, the gap before each link is tagged as error with no
                    // location.
                    oneTag = (HtmlLink) sHtmlLinkObject.elementAt(i);
                    // Handle needed empty space.
                    if ((fError) && (oneTag.getOffset() > tempOffset))
                        addHtmlAttribute(tempOffset, oneTag.getOffset() - tempOffset - 1, null, fError);
                    // Click happens here.
                    addHtmlAttribute(oneTag.getOffset(), oneTag.getLength(), oneTag.getLocation(), fError);
                    // Reset temp offset.
                    tempOffset = oneTag.getOffset() + oneTag.getLength();
                }
                // Finish off any remainder.
                if ((tempOffset < (start + numChars)) && fError)
                    addHtmlAttribute(tempOffset, (start + numChars) - tempOffset, null, fError);
                // The remainder after the last link is tagged as error only for error text.
                return;
            }
            if (fError) {
                // Just add whole thing as error tags.
                int[] offsets = { 0 };
                // Without links, the whole range becomes one error token starting at offset 0.
                String[] tags = { ERROR_ID };
                addAttributesToElements(start, start + numChars - 1, new Object[] { offsets, tags } );
            }
            return;
        }

    }

    /**
     * Fixes the attached special characters.
     * 
     * @param content
     *            CWContent Current document content.
     * 
     */
    private void removeSpecialCharacters(CWContent content) {

        // Run positions were found in order, so the iterator starts at the end and walks
        // backwards.
        ListIterator iterator = sSpecialCharacters.listIterator();
        // Fast forward to last element in vector.
        while (iterator.hasNext())
            iterator.next();

        // Iterate backwards.
        while (iterator.hasPrevious()) {
            // Runs are undone from last to first. Removing a later run leaves the indices of
            // earlier runs unchanged.
            SpecialCharacter temp = (SpecialCharacter) iterator.previous();
            switch (temp.getType()) {
            case CmdWinDocument.SpecialCharacter.BLSHB:
                // If it's backslash-b
                int prevAmountofChars = temp.getHowManyInARow();
                // A run of n backspaces erases itself and the n characters before it. Example:
                // "abc\b\b" with the run at index 3 and n 2 removes 1..5, leaving "a".
                int start = temp.getIndex() - prevAmountofChars;
                int end = temp.getIndex() + prevAmountofChars;
                // Correct any over efforts.
                if (start < 0)
                    start = 0;
                int length = end - start;

                AbstractDocument.DefaultDocumentEvent chng = new AbstractDocument.DefaultDocumentEvent(start, length,
                        DocumentEvent.EventType.REMOVE);
                removeUpdate(chng);
                // The removed text lies before the prompt, so the prompt moves left by the same
                // amount. The field is written directly, so setPromptOffset's bounds check is
                // skipped.
                fPromptOffset -= length;
                content.replace(start, length, null, 0);
                if (start < fHyperlinkPos)
                    fHyperlinkPos -= length;
                postRemoveUpdate(chng);
                chng.end();
                fireRemoveUpdate(chng);

                break;

            case CmdWinDocument.SpecialCharacter.BLSHR:
                // If it's backslash-r
                char[] backslashr = new char[temp.getHowManyInARow()];
                // Each '\r' becomes one '\n' in place. The length does not change, so the prompt
                // offset and the indices of earlier runs stay valid.
                if (temp.getHowManyInARow() > 1)
                    for (int i = 0; i < temp.getHowManyInARow(); i++)
                        backslashr[i] = sBackslashn[0];
                else
                    backslashr[0] = sBackslashn[0];

                // The index is checked first because content may already have shrunk below it.
                if (temp.getIndex() < content.length()) {
                    content.replace(temp.getIndex(), temp.getHowManyInARow(), backslashr, temp.getHowManyInARow());
                    // Fire off an insert, not a remove. No prompt offset change for this
                    // char.
                    AbstractDocument.DefaultDocumentEvent ev = null;
                    ev = new AbstractDocument.DefaultDocumentEvent(temp.getIndex(), temp.getHowManyInARow(),
                            DocumentEvent.EventType.INSERT);
                    insertUpdate(ev, null);
                    ev.end();
                    // Dispatch a document event to the document listeners.
                    fireInsertUpdate(ev);
                }
                break;

            case CmdWinDocument.SpecialCharacter.HTMLLINK:
                prevAmountofChars = temp.getHowManyInARow();
                start = temp.getIndex();
                end = temp.getIndex() + prevAmountofChars;
                // Correct any over efforts.
                if (start < 0)
                    start = 0;
                length = end - start;
                AbstractDocument.DefaultDocumentEvent ev = new AbstractDocument.DefaultDocumentEvent(start, length,
                        DocumentEvent.EventType.REMOVE);
                removeUpdate(ev);
                // Closing and opening tags sit before the prompt, so their removal shifts it left
                // by the tag length.
                fPromptOffset -= length;
                if (fHyperlinkPos != -1)
                    fHyperlinkPos -= length;
                content.replace(start, length, null, 0);
                postRemoveUpdate(ev);
                ev.end();
                fireRemoveUpdate(ev);
                break;
            }

        }
    }

    /**
     * A run of special characters found in the output text.
     */
    private class SpecialCharacter {
        public static final int BLSHB = 0;
        public static final int BLSHR = 1;
        public static final int HTMLLINK = 2;

        // Instance variables.
        private int fType;
        private int fIndex;
        private int fNumInARow;

        /** Constructor. */
        public SpecialCharacter(int type, int index, int numInARow) {
            fType = type;
            fIndex = index;
            fNumInARow = numInARow;
        }

        public int getType() {
            return fType;
        }

        public int getIndex() {
            return fIndex;
        }

        public int getHowManyInARow() {
            return fNumInARow;
        }
    }

    /**
     * Holds all necessary information on a particular html link.
     */
    private class HtmlLink {
        // Instance variables.
        private int fOffset;
        private int fLength;
        private String fLocation;

        public int getOffset() {
            return fOffset;
        }

        public int getLength() {
            return fLength;
        }

        public String getLocation() {
            return fLocation;
        }

        /** Constructor. */
        public HtmlLink(int offset, int length, String location) {
            fOffset = offset;
            fLength = length;
            fLocation = location;
        }
    }

    /**
     * Inserts a prompt into the document.
     * 
     * @param p_prompt_offset
     */
    void insertPrompt(int p_prompt_offset) throws BadLocationException {
        try {
            sBeforePrompt = true;
            // The offset is set before inserting, and it must be at most getLength().
            setPromptOffset(p_prompt_offset);
            // The in-use prompt is updated before inserting, so prompt-length math matches the
            // inserted text.
            fInUsePrompt = getCurrentPrompt();
            insertString(p_prompt_offset, getCurrentPrompt().toString(), null);
        }
        finally {
            sBeforePrompt = false;
        }
    }

    /**
     * Finds next encountered newline character.
     * 
     * @param p_sFind
     *            String - string to search.
     * @return int - string offset, or '\uffff' if there is no newline
     */
    private int findNewLine(String p_sFind) {
        StringCharacterIterator iter = new StringCharacterIterator(p_sFind);

        char c = iter.first();
        while (c != '\n') {
            if (c == '\uffff') {
                return c;
            }
            c = iter.next();
        }
        return iter.getIndex();
    }

    boolean getIsBeforePrompt() {
        return sBeforePrompt;
    }

    /**
     * Is input offset (after or at) the prompt offset.
     * 
     * @param p_offset
     *            int Any offset.
     * @return boolean True if on or after prompt.
     */
    boolean isAfterThePrompt(int p_offset) {
        return p_offset >= getAfterThePrompt();
    }

    /**
     * Is there an HTML link at the given point?
     * 
     * @param p_where
     *            
     */
    boolean isClickInHyperLink(Point p_where) {
        if (getLinks(p_where) != null)
            return true;
        else
            return false;
    }

    /**
     * Goes to an HTML link.
     * 
     * @param p_where
     *            
     */
    boolean goToHyperLink(Point p_where) {

        String HTMLLinks = getLinks(p_where);

        String matlabID = "matlab:";
        String errorID = "error:";
        // p_where must lie on a link, because getLinks returns null otherwise. Only the "matlab:"
        // branch returns true.
        if (p_where != null) {
            // Intercept.
            if (HTMLLinks.startsWith(matlabID)) {
                // The text after "matlab:" is evaluated as a command.
                CmdWinMLIF.doEval(HTMLLinks.substring(HTMLLinks.indexOf(matlabID) + matlabID.length(), HTMLLinks.length()));
                return true;
            }
            else if (HTMLLinks.startsWith(errorID)) {
                String errorLine = HTMLLinks.substring(HTMLLinks.indexOf(matlabID) + matlabID.length(),
                        HTMLLinks.length());
                // The location is read as "file, line, column". Values that fail to parse stay 0.
                int namePos = errorLine.indexOf(",");
                String fileName = errorLine.substring(0, namePos).trim();
                int col = 0, numLines = 0;
                try {
                    int beg = errorLine.indexOf(",", namePos + 1);
                    numLines = new Integer(errorLine.substring(namePos + 1, beg != -1 ? beg : errorLine.length()).trim()).intValue();
                    if (beg != -1) {
                        col = new Integer(errorLine.substring(beg + 1, errorLine.length()).trim()).intValue();
                    }
                }
                catch (Exception e) {
                }
                MLEditorServices.openDocumentToLine(fileName, numLines, true, col, 8);
            }
            else {
                // Double single quotes so the link stays inside the string literal.
                CmdWinMLIF.doEval("web('" + HTMLLinks.replace("'", "''") + "')");
            }
        }
        return false;
    }

    /**
     * Gets the link location at the given point.
     * 
     * @param p_where
     *            
     * @return String - link location, or null if there is none.
     */
    String getLinks(Point p_where) {
        String toReturn = null;

        Element rootElement = getDefaultRootElement();
        Assert._assert(rootElement != null);
        int modelLoc = XCmdWndView.getInstance().viewToModel(p_where);
        Rectangle previous_rect = null;
        try {
            previous_rect = XCmdWndView.getInstance().modelToView(modelLoc);
        }
        catch (BadLocationException e) {
            return null;
        }

        // A click counts only within 5 pixels right of the character's left edge.
        if ((p_where.x - previous_rect.x) > 5)
            return null;

        int elementIndex = rootElement.getElementIndex(modelLoc);
        Element elem = rootElement.getElement(elementIndex);
        if (elem instanceof AbstractDocument.LeafElement) {
            AbstractDocument.LeafElement map = (AbstractDocument.LeafElement) elem;
            int startOffset = elem.getStartOffset() + 0;
            String linkTokens[] = (String[]) map.getAttribute("HtmlLink");
            int linkStartTokens[] = (int[]) map.getAttribute("LinkStartTokens");

            Object results[] = (Object[]) map.getAttribute("SyntaxTokens");
            int offsets[] = null;
            if (results != null)
                offsets = (int[]) results[0];

            if ((linkTokens != null) && (offsets != null))
                for (int i = 0; i < offsets.length; i++) {
                    // The last token starting before the click decides. A link start of -1 means
                    // no link.
                    if (modelLoc > (offsets[i] + startOffset)) {
                        if (linkStartTokens.length > i && linkStartTokens[i] != -1)
                            toReturn = linkTokens[i];
                        else
                            toReturn = null;
                    }
                }
        }
        return toReturn;
    }

    /**
     * Removes whole lines from the front of the document.
     * 
     * @param content
     *            CWContent.
     * @param root
     *            Document's root element.
     * @param overFlowAmount
     *            int Overflow amount.
     */
    private void integralRemoveFromFront(CWContent content, Element root, int overFlowAmount) {

        // Get end position.
        int end = root.getElement(overFlowAmount - 1).getEndOffset();
        // Removes whole lines 0 through overFlowAmount - 1, so no partial line is left at the
        // front.
        AbstractDocument.DefaultDocumentEvent chng = new AbstractDocument.DefaultDocumentEvent(0, end,
                DocumentEvent.EventType.REMOVE);
        removeUpdate(chng);
        fPromptOffset -= end;
        content.replace(0, end, sEmpty, 0);
        postRemoveUpdate(chng);
        chng.end();
        fireRemoveUpdate(chng);
        // Keep HTML Link tracking correct.
        if (fHyperlinkPos != -1) {
            // A pending link start inside the removed text is dropped. One past it moves left by
            // the removed length.
            if (fHyperlinkPos < end)
                fHyperlinkPos = -1;
            else
                fHyperlinkPos -= end;
        }
    }

    /**
     * Is input offset inside or before the prompt?
     * 
     * @param pos
     *            int Offset to check.
     * @return boolean True if inside or before the prompt.
     */
    boolean isInOrBeforeThePrompt(int pos) {
        return pos < getAfterThePrompt();
    }

    /**
     * Remove all attributes from a particular offset's paragraph.
     * 
     * @param p_offset
     *            int Any character on the line.
     */
    private void removeAttributes(int p_offset) {
        writeLock();
        try {
            Element lineElement = getParagraphElement(p_offset);
            Assert._assert(lineElement != null);
            if (lineElement instanceof AbstractDocument.LeafElement) {
                AbstractDocument.LeafElement ale = (AbstractDocument.LeafElement) lineElement;
                if (ale.getAttributes() != null)
                    ale.removeAttributes(ale.getAttributes());

            }
        }
        finally {
            writeUnlock();
        }
    }

    /**
     * Removes the current line from the end of that document.
     */
    void removeCurrentPromptLine() throws BadLocationException {
        // The trailing newline is excluded, and an empty line leaves nothing to remove.
        if (getAfterThePrompt() == getPromptLineEndOffset(false))
            // nothing to remove
            return;

        remove(getAfterThePrompt(), getPromptLineEndOffset(false) - getAfterThePrompt());
    }

    /**
     * Remove the prompt in use and insert the current prompt at the same position.
     */
    void replacePrompt() throws BadLocationException {
        int offset = getPromptOffset();
        sBeforePrompt = true;
        // The old prompt length is used here, before insertPrompt switches fInUsePrompt.
        remove(getPromptOffset(), getInUsePromptLength());
        sBeforePrompt = false;
        // The offset is restored before the new prompt is inserted at the same place.
        setPromptOffset(offset);
        insertPrompt(getPromptOffset());
    }

    /**
     * Set the max lines.
     * 
     * @param p_max_lines
     *            int Max number of lines.
     */
    void setMaxLines(int p_max_lines) {
        sMaxLines = p_max_lines;
    }

    /** The current prompt. */
    private Prompt fPrompt = Prompt.NULL_PROMPT;

    /**
     * Set the current prompt.
     * 
     * @param p_prompt
     *            Prompt New prompt.
     */
    void setPrompt(Prompt p_prompt) {
        if (p_prompt == null) {
            p_prompt = Prompt.NULL_PROMPT;
        }
        fPrompt = p_prompt;
    }

    /**
     * Sets the prompt offset.
     * 
     * @param p_prompt_offset
     *            int New prompt offset.
     * @throws javax.swing.text.BadLocationException
     *            if the offset is beyond the document text
     */
    void setPromptOffset(int p_prompt_offset) throws BadLocationException {
        // An offset equal to getLength() is allowed, which puts the prompt at the very end.
        if (p_prompt_offset > getLength()) {
            throw new BadLocationException("Prompt must be within document text", p_prompt_offset);
        }
        fPromptOffset = p_prompt_offset;
    }

    /** User has initialized the application. */
    private boolean fUserInitialized = false;

    /**
     * Set user initialized check.
     */
    void setUserInitialized() {
        fUserInitialized = true;
    }

    /**
     * Adds all the attributes for an inserted/removed line.
     */
    void syntaxUpdate() {
        // No syntax coloring is done until setUserInitialized is called.
        if (fUserInitialized == false) {
            return;
        }
        // Get the start and end positions of the current line.
        int start = getAfterThePrompt();
        int end = getPromptLineEndOffset(false);
        // Get the length of the line.
        int length = end - start;
        // A start of 0 means an empty prompt at offset 0. The first line is then only cleared of
        // old attributes.
        if (start != 0) {
            try {
                // Get the text for this line.
                String s = getText(start, length);
                // Build an array of individual lines in the string.
                StringTokenizer st = new StringTokenizer(s, "\n", true);

                // The tokenizer returns "\n" delimiters too, which keeps the running offsets in
                // step with the text. Token offsets are relative to each line's start.
                int current_start = start;
                int current_end = start;
                // Iterate through each line.
                while (st.hasMoreElements()) {
                    // Get the current line.
                    String token = st.nextToken();
                    // Get the start and end offsets for this line.

                    if (st.hasMoreElements())
                        current_end = current_end + token.length();
                    else
                        current_end = end;
                    // If this is a newline, then do nothing.
                    if (!token.equals("\n")) {
                        // Retrieve the tokens for this line.
                        Object tokens[] = CmdWinSyntaxWrapper.getInstance().getTokens(token, 0);
                        // Add the tokens to the desired range.
                        addAttributesToElements(current_start, current_start + token.length(), tokens);
                    }
                    // The last line runs up to end, so trailing text is covered.
                    current_start = current_end;
                }

            }
            catch (BadLocationException e) {
                Log.logException(e);
            }
        }
        else
            // Note, case that we have to remove attributes when the end leaf is only
            // empty since
            // we could have later removed a prompt and we will want to make sure syntax
            // doesn't persist there..
            removeAttributes(start);

    }

    /**
     * Updates the content and makes sure the document is small enough to keep in
     * memory.
     * 
     * @param content
     *            CWContent.
     * @param p_offset
     *            int Offset to begin the update.
     * @param numChars
     *            int Number of characters.
     * @param error
     *            boolean Is this from an error?
     */
    private void updateAndAdjustSize(CWContent content, int p_offset, int numChars, boolean error)
            throws BadLocationException {

        // Watch for special characters.
        fixSpecialCharacters(content, p_offset, numChars, error);
        // If the document has too many lines, trim.
        Element root = getDefaultRootElement();
        if (root.getElementCount() > sMaxLines) {
            // Attempt to remove an integral number of lines from the front.
            int overFlowAmount = root.getElementCount() - sMaxLines;
            // Trimming waits until overflow passes a tenth of the limit, so lines are dropped in
            // batches. Example: a limit of 5000 trims at 5501 lines, back to 5000.
            if ((sMaxLines / 10) < overFlowAmount) {
                integralRemoveFromFront(content, root, overFlowAmount);
            }
        }
        // Perform the syntax highlightung.
        syntaxUpdate();
    }

    /**
     * Content used by the command window document for managing its text buffer.
     */
    static class CWContent extends GapContent {
        /**
         * Default constructor.
         */
        CWContent() {
            super();
        }

        /**
         * Inserts the specified character data at the supplied position in the document.
         */
        void insertChars(int p_offset, char[] p_str, int numChars) throws BadLocationException {
            // GapContent's length includes the implied trailing newline, so offsets up to
            // getLength() are allowed.
            if (p_offset >= length()) {
                throw new BadLocationException("Invalid insert", length());
            }
            replace(p_offset, 0, p_str, numChars);
        }

        /**
         * Redeclared so the enclosing document can call GapContent's protected replace.
         */
        void replace(int offset, int length, char[] charArray, int fTmpNumChars) {
            super.replace(offset, length, charArray, fTmpNumChars);
        }
    }

    /**
     * Resets the find position.
     */
    void resetFindPos() {
        fFindPos = -1;
    }

    /**
     * Resets the incremental search.
     */
    void resetIncrementalSearch() {
        fFirstInc = true;
        fWrapped = false;
    }

    /**
     * Find the desired string in the C.W.
     * 
     * @param p_search_str
     *            String String to search.
     * @param p_flags
     *            int Search flags.
     * @return boolean True if string found.
     */
    boolean findString(String p_search_str, int p_flags) {
        int pos = -1;
        boolean wrapped = false;
        // Flag bits: 1 match case, 2 wrap around, 4 whole word, 8 backwards.
        boolean backwards = (p_flags & 8) != 0;
        boolean wrapAround = (p_flags & 2) != 0;
        boolean wholeWord = (p_flags & 4) != 0;
        int selectionStart = XCmdWndView.getInstance().getSelectionStart();
        int currentPos = selectionStart;
        int selectionEnd = XCmdWndView.getInstance().getSelectionEnd();

        boolean highLight = selectionStart != selectionEnd;
        if (backwards && highLight)
            currentPos = selectionStart - 1;
        else if (highLight)
            currentPos = selectionEnd;

        // Find the string. If backwards, then searches for a match before currentPos.
        // Otherwise, search forward from currentPos.
        // If not found then search from the beginning of the document if wraparound is
        // true
        // (from the end of the document if searching backwards).
        // Further wraparound might result in the same search, but from a different start
        // point,
        // in which case we stop.

        while (true) {
            if (!backwards)
                pos = findStringInContent(p_search_str, currentPos, (p_flags & 1) != 0);
            else
                pos = findStringInContentBackwards(p_search_str, currentPos, (p_flags & 1) != 0);
            // If the search is for whole words, check to see if we got a hit on one
            // If not, keep searching.
            if (wholeWord && (pos != -1) &&
                    !isWholeWord(pos, p_search_str.length())) {
                // A hit that is not a whole word is skipped and the search goes on past it.
                if (backwards)
                    currentPos = pos - 1;
                else
                    currentPos = pos + p_search_str.length();
                continue;
            }
            // We have searched from selectionStart to the end and haven't found anything
            // Try start to selectionStart if a wrap is needed (and valid)
            if (pos >= 0) {
                // After wrapping, a hit at or past the original start has already been seen, so it
                // counts as not found.
                if (wrapped && (!backwards && pos >= selectionStart || backwards && pos < selectionEnd))
                    pos = -1;
                if (!wrapAround && pos >= sCWDoc.getLength()) {
                    pos = -1;
                }
                break;
            } else if (!wrapAround) {
                break;
            } else if (wrapped) {
                break;
            } else {
                // One wrap is allowed, from the document's end when backwards and from its start
                // otherwise.
                if (backwards)
                    currentPos = sCWDoc.getLength() - 1;
                else
                    currentPos = 0;
                wrapped = true;
            }
        }

        // If found, select the string in the CW.
        if (pos != -1) {
            if (backwards) {
                XCmdWndView.getInstance().getCaret().setDot(pos + p_search_str.length());
                XCmdWndView.getInstance().getCaret().moveDot(pos);
            } else {
                XCmdWndView.getInstance().setSelectionStart(pos);
                XCmdWndView.getInstance().setSelectionEnd(pos + p_search_str.length());
            }

            if (wrapped)
                Toolkit.getDefaultToolkit().beep();
            return true;
        } else {
            // Otherwise beep.
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
    }

    /**
     * Searches for the given string starting a given position. Searches forward starting
     * from a given position in the document, and returns the starting position where the
     * string is first found.
     * 
     * @param p_search_str
     *            String String to search for.
     * @param p_start
     *            int Starting point.
     * @param p_match_case
     *            boolean True if we should match case.
     * @return int String position, or -1 if not found.
     */
    public int findStringInContent(String p_search_str, int p_start, boolean p_match_case) {
        if (p_search_str.length() == 0)
            return -1;

        int pos = -1;
        CWContent content = (CWContent) getContent();
        Segment oneLineSeg = new Segment();
        try {
            content.getChars(0, content.length(), oneLineSeg);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        char oneLine[] = oneLineSeg.array;
        java.nio.CharBuffer wrapper = java.nio.CharBuffer.wrap(oneLine);
        // p_start must index a char in the content.
        if (p_start < 0 || p_start > wrapper.length() - 1)
            return -1;

        int strptr = 0;
        int docptr = p_start;
        int strend = p_search_str.length();
        int docend = wrapper.length();
        boolean exit = false;

        while (!exit) {
            char c1 = p_search_str.charAt(strptr);
            // A '\r' in the text is skipped without breaking a partial match.
            char c2 = wrapper.charAt(docptr++);
            if ( !p_match_case) {
                c1 = Character.toLowerCase(c1);
                c2 = Character.toLowerCase(c2);
            }

            // See if one matches.
            if (c2 == c1)
                strptr++;
            else if (c2 == '\r')
                /* Nothing */;
            else {
                // Restart the search.
                if (strptr > 0)
                    docptr -= strptr;
                // On a mismatch the scan restarts one char after the previous start. Example:
                // "aab" in "aaab" fails at index 2 and resumes at 1.
                strptr = 0;
            }

            // End conditions to avoid extra processing:
            // Reached the end of the string without getting a mismatch. (Found it.)
            // Reached the end of the document without finding a match. (Not found.)
            if ((strptr >= strend) || (docptr >= docend))
                exit = true;
        }
        // The match starts strend chars before the scan's end.
        if (strptr >= strend)
            pos = (docptr - strend);
        return (pos);
    }

    /**
     * Searches backwards for the given string starting at a given position. Searches
     * backward starting from a given position in the document, and returns the starting
     * position of the string found.
     * 
     * @param p_search_str
     *            String String to search for.
     * @param p_start
     *            int Starting point.
     * @param p_match_case
     *            boolean True if we should match case.
     * @return int String position, or -1 if not found.
     */
    public int findStringInContentBackwards(String p_search_str, int p_start, boolean p_match_case) {
        if (p_search_str.length() == 0)
            return -1;

        int pos = -1;
        CWContent content = (CWContent) getContent();
        Segment oneLineSeg = new Segment();
        try {
            content.getChars(0, content.length(), oneLineSeg);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        char oneLine[] = oneLineSeg.array;
        java.nio.CharBuffer wrapper = java.nio.CharBuffer.wrap(oneLine);

        int strend = p_search_str.length();
        if (p_start < 0 || p_start > wrapper.length() || strend == 0)
            return -1;

        int strptr = strend - 1;
        int docptr = p_start;
        int docend = wrapper.length();
        boolean exit = false;

        while (!exit) {
            char c1 = p_search_str.charAt(strptr);
            // Mirrors the forward scan, matching the string from its last char toward its first.
            char c2 = wrapper.charAt(docptr--);
            if ( !p_match_case) {
                c1 = Character.toLowerCase(c1);
                c2 = Character.toLowerCase(c2);
            }

            // See if one matches.
            if (c2 == c1)
                strptr--;
            else if (c2 == '\r')
                /* Nothing */;
            else {
                // Restart the search.
                if (strptr < strend)
                    docptr += (strend - strptr - 1);
                strptr = strend - 1;
            }

            // End conditions to avoid extra processing:
            // Reached the beginning of the string without getting a mismatch. (Found it.)
            // Reached the beginning of the document without finding a match. (Not found.)
            if ((strptr < 0) || (docptr < 0))
                exit = true;
        }
        // The scan stopped one char before the match, so the start is docptr + 1.
        if (strptr < 0)
            pos = (docptr + 1);
        return (pos);
    }

    /**
     * Does the searched string match a whole word in the text?
     * 
     * @param p_pos
     *            Word position.
     * @param p_word_len
     *            Number of word characters.
     * @return boolean True if this is a whole word.
     */
    private boolean isWholeWord(int p_pos, int p_word_len) {
        CWContent content = (CWContent) getContent();
        Segment oneLineSeg = new Segment();
        try {
            content.getChars(0, content.length(), oneLineSeg);
        }
        catch (BadLocationException e) {
            Log.logException(e);
        }
        char oneLine[] = oneLineSeg.array;
        java.nio.CharBuffer wrapper = java.nio.CharBuffer.wrap(oneLine);

        // Check character before the string.
        if (p_pos > 0) {
            // Word chars are letters, digits and '_'. The hit must not be joined to one on either
            // side.
            char c = wrapper.charAt(p_pos - 1);
            if (Character.isLetterOrDigit(c) || (c == '_')) {
                return false;
            }
        }

        // Check first character in the string.
        char c = wrapper.charAt(p_pos);
        // Both ends of the hit must be word chars themselves.
        if (!Character.isLetterOrDigit(c) && (c != '_')) {
            return false;
        }

        // Check last char in word.
        c = wrapper.charAt(p_pos + p_word_len - 1);
        if (!Character.isLetterOrDigit(c) && (c != '_')) {
            return false;
        }

        // Check character after the string.
        if ((p_pos + p_word_len) < wrapper.length()) {
            c = wrapper.charAt(p_pos + p_word_len);
            if (Character.isLetterOrDigit(c) || (c == '_')) {
                return false;
            }
        }

        return true;
    }

    /**
     * Searches for the newly updated incremental search string.
     * 
     * @param p_incstr
     *            String Incremental string.
     * @param p_forward
     *            boolean True if we are searching forward.
     * @return IncSearchData Search data.
     */
    IncSearchData doIncrementalSearch(String p_incstr, boolean p_forward) {
        // Boost out if nothing.
        if ((p_incstr == null) || (p_incstr.length() == 0))
            return new IncSearchData("", false, -1, 0, p_forward);

        int pos = -1;
        int currentPos;

        // If search was backward, flip over to the backward procedure instead.
        if ( !p_forward)
            return doIncrementalSearchBackward(p_incstr);

        // Case is matched only when the string has an upper-case letter.
        int selectionEnd = XCmdWndView.getInstance().getSelectionEnd();
        int selectionStart = XCmdWndView.getInstance().getSelectionStart();
        boolean highLight = selectionStart != selectionEnd;
        currentPos = selectionEnd;
        // With a selection, the search starts at its start. A longer string then extends the
        // current match in place.
        if (highLight)
            currentPos = selectionStart;
        if (fFirstInc)
            fFirstIncPos = currentPos;

        // Try to wrap if necessary.
        if (fWrapped && (currentPos == fFirstIncPos)) {
            // After wrapping, returning to the first position restarts the search from 0.
            currentPos = 0;
        }

        // Look for string.
        pos = findStringInContent(p_incstr, currentPos, !p_incstr.toLowerCase().equals(p_incstr));
        // A miss at the document end wraps once to the start.
        if (pos == -1 && (currentPos == sCWDoc.getLength()) && !fWrapped) {
            fWrapped = true;
            pos = findStringInContent(p_incstr, 0, true);
        }

        // Select the string.
        if (pos != -1) {
            XCmdWndView.getInstance().setSelectionStart(pos);
            XCmdWndView.getInstance().setSelectionEnd(pos + p_incstr.length());
        }
        else
            Toolkit.getDefaultToolkit().beep();

        fFirstInc = false;
        return new IncSearchData(p_incstr, pos != -1, pos, p_incstr.length(), p_forward);
    }

    /**
     * Performs reverse incremental search.
     * 
     * @param p_incstr
     *            String Incremental search string.
     * @return IncSearchData Search information.
     */
    public IncSearchData doIncrementalSearchBackward(String p_incstr) {
        int pos = -1;
        int currentPos;

        int selectionEnd = XCmdWndView.getInstance().getSelectionEnd();
        int selectionStart = XCmdWndView.getInstance().getSelectionStart();
        boolean highLight = selectionStart != selectionEnd;
        currentPos = selectionStart;
        // Backwards, the search starts from the selection end, so the current match can grow in
        // place.
        if (highLight)
            currentPos = selectionEnd;
        if (fFirstInc)
            fFirstIncPos = currentPos;

        // Try to wrap if necessary.
        if (fWrapped && (currentPos == fFirstIncPos)) {
            // Returning to the first position after a wrap searches again from just past it.
            currentPos = fFirstIncPos + 1;
        }

        pos = findStringInContentBackwards(p_incstr, currentPos, !p_incstr.toLowerCase().equals(p_incstr));
        if (pos == -1 && (currentPos == 0) && !fWrapped) {
            fWrapped = true;
            pos = findStringInContentBackwards(p_incstr, sCWDoc.getLength() - 1, true);
        }

        // If found, select the string in the C.W.
        if (pos != -1) {
            XCmdWndView.getInstance().getCaret().setDot(pos + p_incstr.length());
            XCmdWndView.getInstance().getCaret().moveDot(pos);
        }
        else
            Toolkit.getDefaultToolkit().beep();

        fFirstInc = false;
        return new IncSearchData(p_incstr, pos != -1, pos, p_incstr.length(), false);
    }

    /**
     * Handles the control W key if it happens during incremental search.
     */
    void doIncrementalSearchCtrlW() {
        int selection;
        // If there's nothing to the right, don't do anything at all.
        int selectionStart = XCmdWndView.getInstance().getSelectionStart();
        if (selectionStart == getLength()) {
            Toolkit.getDefaultToolkit().beep();
            selection = selectionStart;
        }
        else {
            // Grab array index starting somewhere around where the selection started.
            CWContent content = (CWContent) getContent();
            Segment oneLineSeg = new Segment();
            try {
                content.getChars(0, content.length(), oneLineSeg);
            }
            catch (BadLocationException e) {
                Log.logException(e);
            }
            char oneLine[] = oneLineSeg.array;
            selection = findWordEndRight(selectionStart, oneLine);

            /*
             * If nothing happened (for instance, hitting ctrl-w when the caret was
             * directly before a word break character), try again with one character over.
             */
            if (selection == selectionStart) {
                // Example: in "foo bar" with the caret at 3, findWordEndRight returns 3 at once.
                // The retry from 4 then returns 7.
                selection = findWordEndRight(selectionStart + 1, oneLine);
            }
        }

        // Select proper string.
        XCmdWndView.getInstance().setSelectionStart(selectionStart);
        XCmdWndView.getInstance().setSelectionEnd(selection);
    }

    /**
     * Finds the end position of the word to the right.
     * 
     * @param p_index
     *            Starting search position.
     * @param p_text
     *            Search text.
     * @return int The next word's end position.
     */
    protected int findWordEndRight(int p_index, char p_text[]) {
        boolean breakChar;
        // Index 0 counts as following a break, so a word at the document start is found.
        if (p_index == 0) {
            breakChar = true;
        }
        else {
            breakChar = isWordBreakChar(p_text[p_index - 1]);
        }
        int docLen = p_text.length;

        while (p_index < docLen) {
            boolean curBreakChar = isWordBreakChar(p_text[p_index]);
            // Returns the first break char that follows a word char. Example: "foo bar" from 0
            // gives 3.
            if (breakChar == false && curBreakChar == true) {
                return p_index;
            }
            breakChar = curBreakChar;
            p_index++;
        }

        return docLen;
    }

    /**
     * Is the input character a word-break character?
     * 
     * @param p_char
     *            Input character.
     * @return boolean True if character is word-break character.
     */
    protected boolean isWordBreakChar(char p_char) {
        // '\r' counts as a word char, so it never splits a word.
        if (!Character.isLetterOrDigit(p_char) && (p_char != '_') && (p_char != '\r')) {
            return true;
        }
        else {
            return false;
        }
    }
}
