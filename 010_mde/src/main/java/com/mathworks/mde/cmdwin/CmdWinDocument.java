/*
 * Keeps the one shared Swing text document behind a command window. Program output goes in before
 * a prompt, and the user's input follows that prompt. Output from any thread is batched in a
 * static buffer and flushed on the event dispatch thread through insertBeforePrompt. From there
 * insertChars puts in the raw chars, strips backspace runs, turns carriage returns into newlines,
 * removes anchor tags while recording link spans, trims old lines past a cap, and recolors the
 * input line. Each line leaf carries "SyntaxTokens", "LinkStartTokens" and "HtmlLink" attributes,
 * which coloring, link hit-testing and printing all read. The static flag sBeforePrompt marks
 * edits to the output and prompt area so that coloring and undo are suppressed for them.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.Log;
import com.mathworks.widgets.TextPrintPanel;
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
 * Only one instance exists: the constructor is private, and getInstance returns the static sCWDoc
 * built from the static sContent. Every line of a PlainDocument is a leaf element under the
 * default root, which is where the per-line token attributes are stored.
 */
public class CmdWinDocument extends PlainDocument implements PrintableTextDocument 
{

    /**
     * Document offset where the prompt text begins, or -1 before the first insertPrompt. Output is
     * inserted at this offset, so insertChars moves it right by each insert, and backspace, tag
     * and front-trim removals move it left.
     */
    private        int       fPromptOffset        = -1;
    /**
     * The prompt actually present in the text, copied from fPrompt by insertPrompt. Its length
     * marks where user input starts (getAfterThePrompt), so it must match what sits at
     * fPromptOffset.
     */
    private        Prompt    fInUsePrompt         = Prompt.NULL_PROMPT;
    /**
     * The prompt to show the next time insertPrompt or replacePrompt runs. setPrompt maps null to
     * NULL_PROMPT, so this field is never null.
     */
    private        Prompt    fPrompt              = Prompt.NULL_PROMPT;
    /**
     * Gate for syntaxUpdate. No coloring happens until setUserInitialized sets it, and nothing
     * shown here clears it again.
     */
    private        boolean   fUserInitialized     = false;

    private Style fPromptStyle;
    /**
     * A single newline, used to fill the replacement arrays when runs of carriage returns are
     * turned into line breaks.
     */
    private static final char[] sBackslashn = { '\n' };
    private Style fIconStyle;

    
    // Private constructors:    
    private CmdWinDocument(Content content) 
    {
        // The content is always the shared static CWContent, which insertChars and the
        // special-character code cast back to reach its package-level replace methods.
        super(content);
        // getEndPosition tracks the document end plus the implicit trailing newline and moves with
        // every edit, so getPromptLineEndOffset subtracts one from it to get the current document
        // length.
        fEndTextPosition = getEndPosition();
        
        addDocumentListener(new DocumentListener() 
        {
            // While sBeforePrompt is set, each delivered event is cast to its concrete
            // DefaultDocumentEvent and die() is called on it. That marks the edit as dead, so it
            // can no longer be undone or redone. Edits made by the user after the prompt pass
            // through untouched.
            public void insertUpdate(DocumentEvent o) 
            {
               	// We don't want to do any syntax coloring 
                // as we are appending to the before prompt area
               	if (sBeforePrompt) 
                  	((AbstractDocument.DefaultDocumentEvent)o).die();
            }
            
            // Removals get the same treatment, so deleting output or prompt text also yields a
            // dead edit.
            public void removeUpdate(DocumentEvent o) 
            {
                // Syntax highlighting is done in postRemoveUpdate
                insertUpdate(o);
            }
            
            // Attribute changes are routed through the same check.
            public void changedUpdate(DocumentEvent o) 
            {
                insertUpdate(o);
            }
        });
    }

        

    /**
     * Overload for coloring only: it passes no link starts and no link targets, so only
     * "SyntaxTokens" is merged into each leaf.
     */
    private void addAttributesToElements(int minOffset, final int maxOffset, final Object[] tokens) 
    {
        addAttributesToElements(minOffset, maxOffset, tokens, null, null);
    }

    
    /**
     * Holds the write lock while it rewrites the attributes of every line leaf from minOffset to
     * maxOffset. tokens[0] holds token start offsets relative to the colored text and tokens[1]
     * holds their ids. When the prompt sits in the first line, the starts are shifted to be
     * relative to that line's start. The arrays are changed in place, so callers must not reuse
     * them. The prompt-to-line-start difference is passed on, and it decides whether old tokens
     * are merged or replaced.
     */
    private void addAttributesToElements(int minOffset, final int maxOffset, final Object[] tokens, int[] linkStarts, final String[] links) 
    {
        writeLock();
        try 
        {
            Element rootElement = getDefaultRootElement();
            Assert._assert(rootElement != null);
            final int minEleIndex = rootElement.getElementIndex(minOffset);
            final int maxEleIndex = rootElement.getElementIndex(maxOffset);
            int minEleStart = rootElement.getElement(minEleIndex).getStartOffset();
            // diff is how far the prompt sits from the start of its line. It is zero when the
            // prompt begins the line. For example, a prompt at 100 on a line starting at 100 gives
            // diff 0.
            final int promptStart = getPromptOffset();
            final int diff = promptStart - minEleStart;
                        
            if (tokens != null)
            {
                final int elementIndexForPrompt = rootElement.getElementIndex(promptStart);
                int[] starts = (int[])tokens[0];
                // Shifting only applies when the prompt lies in the first line touched. Text on
                // later lines already starts at its own line start.
                if (elementIndexForPrompt == minEleIndex)
                {
                    for (int k = 0; k < starts.length; k++)
                    {
                        // Worked example: minOffset 102, prompt at 100 with length 2, diff 0,
                        // starts {0,3}. Since 0+102 > 100 the first becomes 0+2+0 = 2, and the
                        // second becomes 5. Those are offsets 102 and 105 measured from the line
                        // start 100.
                        if (starts[k] + minOffset > promptStart)
                            starts[k] = starts[k] + getInUsePromptLength() + diff;
                        if (linkStarts != null)
                        {
                            // A -1 in linkStarts means the token has no link, so it is left
                            // unshifted.
                            if (linkStarts[k] != -1) 
                            {
                                if (linkStarts[k]+minOffset > promptStart)
                                    linkStarts[k] = linkStarts[k] + getInUsePromptLength() + diff;
                            }
                        }
                    }
                }    
            }
                
            // Root children of a PlainDocument are the per-line leaves. The instanceof check only
            // guards the cast.
            for (int ele = minEleIndex; ele <= maxEleIndex; ele++) 
            {
                Element element = rootElement.getElement(ele);
                
                if (element instanceof AbstractDocument.LeafElement) 
                {
                    AbstractDocument.LeafElement l = (AbstractDocument.LeafElement)element;
                    addNewAttributesToElement(l, tokens, linkStarts, links, diff);
                }
            }
        } 
        finally 
        {
            // Released in finally, so an exception from the merge helpers cannot leave the
            // document write-locked.
            writeUnlock();
        }
    }

    
    /**
     * Marks the range from offset to offset+len on each line it spans. The range gets either the
     * link color or the error color, with an optional link target. Each leaf gets a two-token
     * array: the marker id at the range start, then at the range end either ERROR_ID (for error
     * output) or null. Example: offset 50, len 10 on a line starting at 40 gives starts {10, 20},
     * and linkStarts {10, -1} when a link is given.
     */
    private void addHtmlAttribute(final int offset, final int len, final String link, final boolean isError)
    {
        final String htmlMarker;
        if (isError)
            htmlMarker = ERROR_ID;
        else
            htmlMarker = LINK_ID;
        String tokenStuff[] = new String[] { htmlMarker, isError ? ERROR_ID : null };
        // Now add the tokens as an attribute to all the elements
        Element rootElement = getDefaultRootElement();
        Assert._assert(rootElement != null);
        int minEle = rootElement.getElementIndex(offset);
        int maxEle = rootElement.getElementIndex(offset + len);
        

        for (int ele = minEle; ele <= maxEle; ele++) 
        {
            Element element = rootElement.getElement(ele);
            int elementStart = element.getStartOffset();
            // Start of the first spanned line. With the prompt offset it gives the diff that makes
            // addNewAttributesToElement merge with the existing tokens instead of replacing them.
            int elementIndexForMinOffset = rootElement.getElement(minEle).getStartOffset();
            int diff = getPromptOffset() - elementIndexForMinOffset;
            int linkStart = -1;
            // -1 tells getLinks that no link target belongs to this token.
            if (link == null)
                linkStart = -1;
            else
                linkStart = offset - elementStart;
            
            if (element instanceof AbstractDocument.LeafElement) 
            {
                addNewAttributesToElement((AbstractDocument.LeafElement)element, 
                                          new Object[] {new int[] {offset - elementStart, len+offset - elementStart},
                                                        tokenStuff},
                                          new int[] { linkStart, -1 }, 
                                          new String[] { link, null },
                                          diff);
            }                            
        }        
    }
    
    
    /**
     * Reads the leaf's three custom attributes, then removes every attribute from the leaf and
     * installs merged arrays. Old tokens are merged only when startOffset is non-zero; when it is
     * zero (prompt at line start) the new tokens replace the old ones. Link starts and link
     * targets are merged whenever old ones exist. A null result leaves that attribute absent,
     * which the printing and hit-test code treat as "no tokens" or "no links".
     */
    private void addNewAttributesToElement(AbstractDocument.LeafElement l, Object[] tokens, int[] linkStarts, String[] links, int startOffset)
    {        
        // First get any existing information and create a newTokens array that you will eventually set
        Object[] oldTokens = (Object[])l.getAttribute("SyntaxTokens");
        // Parallel to the token starts. Each entry is the element-relative start of a link, or -1.
        int[] oldLinkStarts = (int[])l.getAttribute("LinkStartTokens");
        // Parallel link targets, indexed like the token arrays.
        String[] oldLinks = (String[])l.getAttribute("HtmlLink");
        
        // Remove all attributes
        l.removeAttributes(l.getAttributes());
        
        // Merge the "tokens" with any existing ones
        {
            // Merging goes through CmdWinDocumentUtilities.mergeColors, which combines the old
            // token array with the new starts and ids.
            if (oldTokens != null && startOffset != 0) 
                tokens = CmdWinDocumentUtilities.mergeColors(oldTokens, (int[])tokens[0], (String[])tokens[1]);
        }
        
        if (oldLinkStarts != null)
            linkStarts = CmdWinDocumentUtilities.mergeUnderlines(oldLinkStarts, linkStarts);
        
        if (oldLinks != null)
            links = CmdWinDocumentUtilities.mergeLinkLocs(oldLinks, links);
            
        // Now install the new tokens
        if (tokens != null)
            l.addAttribute("SyntaxTokens", tokens);
        if (links != null)
            l.addAttribute("HtmlLink", links);
        if (linkStarts != null)
            l.addAttribute("LinkStartTokens", linkStarts);
    }



    /**
     * Inserts the current prompt at the very end of the document. With doAppend true,
     * getPromptLineEndOffset returns the document length without looking at a trailing newline.
     */
    void appendPrompt() throws BadLocationException 
    {       
        final int offset = getPromptLineEndOffset(true);
        
        if (offset == -1)
           throw new BadLocationException("Can't get offset for append prompt", offset);

        // insertPrompt moves fPromptOffset to the end and records the in-use prompt before
        // inserting the text.
        insertPrompt(offset);
    }


    /**
     * Called from any thread to queue output text ahead of the prompt. Chars are copied into the
     * static buffer while holding its monitor. When the buffer passes UPDATE_TIPPING_POINT, or at
     * endOfCommand, one flush task is posted to the dispatch thread. That task inserts the whole
     * buffer, resets it and notifies waiters. While a flush is pending, callers wait briefly; if
     * the buffer is still full, they post their own copy directly. isError is captured by the
     * flush task, so the whole batch is colored as error or not.
     */
    void bufferBeforePrompt(char[] str, final int len, final boolean endOfCommand, final boolean isError) 
    {
        synchronized(sBeforePromptBuf) 
        {
            // Got a no-op, we are assuming we are in a busy state so we can wait for a lock
            if (len == 0 && (sBpBufFull || sBpIndex == 0))
                return;
            // A flush has already been posted and has not finished, so appending now could
            // overwrite chars it is about to insert.
            if (sBpBufFull) 
            {
                // Wait for the buffer to free up
                try 
                {
                    // wait releases the monitor, so the flush task, which synchronizes on the same
                    // buffer, can run and call notifyAll. The 500 ms limit bounds how long a
                    // producer blocks.
                    sBeforePromptBuf.wait(500);
                } 
                catch (Exception arg0) 
                {
                    // Interruption or other wait failures are ignored; the buffer state is simply
                    // checked again.
                    arg0 = null;                
                }

                // Possibly still full
                if (sBpBufFull) 
                {                    
                    // Fallback path: the text bypasses the buffer and is inserted by its own
                    // dispatch-thread task.
                    char[] copy = null;
                    try 
                    {
                        // If even this copy cannot be allocated, the loop waits until the pending
                        // flush frees the buffer and then tries once more.
                        copy = new char[len];
                    } 
                    catch (OutOfMemoryError outOfMem) 
                    {
                        // Wait if the copy buffer is full
                        while (sBpBufFull) 
                        {
                            try 
                            {
                                sBeforePromptBuf.wait(250);
                            } 
                            catch (Exception excp) { }
                        }
                        copy = new char[len];
                    } 

                    // Copy the string, this must always work!
                    System.arraycopy(str, 0, copy, 0, len);

                    // Effectively-final copy for the anonymous Runnable. The original array may be
                    // reused by the caller once this method returns.
                    final char[] finalCopy = copy;
                    // invokeLater runs tasks in posting order, and the flush was posted when
                    // sBpBufFull was set. So this text lands after the buffered text, keeping the
                    // output in order.
                    EventQueue.invokeLater( new Runnable() {
                        public void run() 
                        {
                            Assert._assert(finalCopy != null);
                            try 
                            {
                                insertBeforePrompt(finalCopy, len, true, isError);
                            } 
                            catch (Exception excp) { }
                        }
                    } );
                    // Returns without touching sBpIndex, because the buffer still belongs to the
                    // pending flush.
                    return;
                }
            }

            // Buffer the passed in string
            if (len != 0 && str != null) 
            {                            
                // May be empty
                System.arraycopy(str, 0, sBeforePromptBuf, sBpIndex, len);
                // The buffer holds 36864 chars (32768 plus 4096). The index can pass the tipping
                // point by up to that slack before a flush is forced.
                sBpIndex += len; 
            }

            // If full, schedule a thread to insert the buffer
            if (sBpIndex > UPDATE_TIPPING_POINT || endOfCommand) 
            {            
                // Set while still holding the monitor, so any producer entering next sees the
                // buffer as full and waits instead of writing.
                sBpBufFull = true;
                
                // It is necessary to schedule one more to actually do the computation                    
                EventQueue.invokeLater( new Runnable() 
                {
                    public void run()                
                    {
                        // The task takes the same monitor, so producers block for the whole
                        // insert. That keeps sBpIndex and the array contents fixed while they are
                        // read.
                        synchronized(sBeforePromptBuf) 
                        {
                            try 
                            {
                                // Exceptions from the insert are swallowed. The finally block
                                // still empties the buffer, so it can never stay marked full.
                                insertBeforePrompt(sBeforePromptBuf, sBpIndex, true, isError);
                            } 
                            catch (Exception ex) { }
                            finally 
                            {
                                sBpIndex = 0;
                                sBpBufFull = false;
                                // Wakes producers waiting in either wait call above.
                                sBeforePromptBuf.notifyAll();
                            }
                        }
                    }
                });
            }
        }
    }

    
    /**
     * Sets the flag that insertUpdate and postRemoveUpdate check before calling syntaxUpdate. Even
     * when it is on, fUserInitialized must also be set for any coloring to happen.
     */
    void shouldSyntaxHighlight(boolean status) 
    {
        fShouldSyntaxColorize = status;
    }

    /**
     * Empties the window down to a fresh prompt. The current prompt is inserted at offset 0, so
     * fPromptOffset becomes 0. Everything after that prompt text is then removed, including the
     * old prompt and any typed input. The pending hyperlink start is also forgotten. Failures are
     * only logged.
     */
    void clear() 
    {
        try 
        {
            insertPrompt(0);
            // sBeforePrompt makes the listener kill the removal event and stops postRemoveUpdate
            // from recoloring during the bulk delete.
            sBeforePrompt = true;
            int numberToRemove = getLength() - getInUsePromptLength();
            remove(getInUsePromptLength(), numberToRemove);
            sBeforePrompt = false;
            fHyperlinkPos = -1;
        } 
        catch (Exception excp) 
        {
            Log.logException(excp);
        }
    }

    // Reuse the paragraph's attributes when the leaf starts the paragraph
    protected Element createLeafElement(Element parent, AttributeSet a, int p0, int p1) 
    {
        Element paraParent = null;
        AttributeSet pAttr = a;
        
        try 
        {
            paraParent = getParagraphElement(p0);
        } 
        catch (Exception exc) { } 

        if (paraParent != null && paraParent.getStartOffset() == p0 && (paraParent.getEndOffset()-1 >= p1)) 
        {
            pAttr = paraParent.getAttributes();
        }
        
        return super.createLeafElement(parent, pAttr, p0, p1);
    }

    
    /**
     * Asks for any buffered output to be inserted now. If the buffer is empty, or a flush is
     * already pending, the zero-length call returns at once.
     */
    void flushBeforePrompt() 
    {
        bufferBeforePrompt(null, 0, true, false);
    }

        
    /**
     * Resets the static print cursor before a sequence of createPrintIterators calls. A
     * sPrintLineCount of -1 makes the next call count lines once, for the line-number width.
     */
    public void startingPrinting(int startOffset, int endOffset) 
    {
        sPrintRangeStart = startOffset;
        sPrintRangeEnd = endOffset;
        sLastPrintEndPos = sPrintRangeStart;
        sPrintingDone = false;
        sPrintLineCount = -1;
        sPrintCurrentLine = 1;
    }

               
    /**
     * Builds up to maxLines attributed iterators, one per printed line, starting where the
     * previous call stopped (sLastPrintEndPos). It returns null after the range is finished. The
     * range text is copied, tabs are expanded to spaces at the preference tab stop, and each line
     * is colored and styled from its leaf's "SyntaxTokens". Line numbers are added when print
     * option bit 4 is set. State lives in static fields, so only one print run can be in progress
     * at a time.
     */
    public AttributedCharacterIterator[] createPrintIterators(int maxLines)
    {     
        int numPages = 0;
        int newLinePos = sPrintRangeStart;
        int contentLastPos = sPrintRangeEnd;
        char[] scratchSpace = null; 
        // Collects this call's line iterators in order; they are turned into an array at the end.
        LinkedList fIterList = new LinkedList();
        Font fontStuff = CmdWinPrefs.getPrintingBodyFont();
        
        if (sPrintingDone)
            return null;

        // Bit value 4 of the print options asks for line numbers.
        boolean lineNumbers = ((CmdWinPrefs.getPrintOptions() & 4) != 0);                        
        
        // Do this once only
        if (lineNumbers && sPrintLineCount == -1) 
        {
            int callPos = sPrintRangeStart;
            // Find out how many lines are printing 
            Segment scratch = new Segment();
            try 
            {
                sCWDoc.getText(sPrintRangeStart, sPrintRangeEnd - sPrintRangeStart, scratch);
                scratch.count = sPrintRangeEnd - sPrintRangeStart;
            } 
            catch (BadLocationException excpt) 
            {
                Log.logException (excpt);
            }
            // The count starts at -1, and every search increments it, including the last one that
            // finds nothing. So it ends equal to the number of newlines found. For example, two
            // newlines leave it at 2.
            while (callPos != -1) 
            {
                int[] lineCI = findPattern("\n", callPos, scratch);
                callPos = lineCI[1];
                sPrintLineCount++;
            }
        }                
                           
        // Digit count of the line total, used as the line-number column width. For example, 150
        // gives 3.
        int numCharsPerLine = new Integer(sPrintLineCount).toString().length(); 

        // Create the code for creating the iterator
        // Grab the scratch space
        Segment scratch = new Segment();
        try 
        {
            sCWDoc.getText(sPrintRangeStart, sPrintRangeEnd - sPrintRangeStart, scratch);
            scratch.count = sPrintRangeEnd - sPrintRangeStart;            
        } 
        catch (BadLocationException excpt) 
        {
            Log.logException (excpt);
        }

        int tabIndex = -1;
        // A single space printed in place of an empty line.
        char[] charArrayToPrint = {' '};
        char[] scratchCharArray = scratch.array;
        // The text is copied into a growable CharBuffer so tab replacement can change its length.
        // The nio wrapper is rebuilt after each replace because the raw array may be reallocated.
        CharBuffer cbuf = new CharBuffer();
        cbuf.append(scratchCharArray);
        java.nio.CharBuffer cbufForSyntaxWrapper = java.nio.CharBuffer.wrap(cbuf.getRawBuf());
        int lastEndOffset = sLastPrintEndPos;
        
        //====================
        // Fix the \t
        //====================
        int tabLen = 0;        
        // Result is {start, end} of the first tab at or after the range start, or {-1, -1} when
        // there is none.
        int[] tabInds = findPattern("\t", sPrintRangeStart, cbufForSyntaxWrapper);
        if (tabInds[0] != -1)
        {
            tabIndex = tabInds[0];
            int lineBreakIndex = -1;                
            
            // Get the line break index
            if (tabIndex > 0) 
            {
                int callNum = tabIndex - 1;
                int[] newLineIndex = findPattern("\n", tabIndex, cbufForSyntaxWrapper);
                while (newLineIndex[0] > tabInds[0] && newLineIndex[0] != -1)
                {
                    if (callNum == 0)
                    {
                        lineBreakIndex = 0;
                        break;
                    }
                    else
                    {
                        newLineIndex = findPattern("\n", callNum--, cbufForSyntaxWrapper);
                        lineBreakIndex = newLineIndex[1];
                    }
                }
            }
            else
                lineBreakIndex = 0;
                
            int nextIndex = tabInds[1];
            int padding = 0;                        
            int tabStop = CmdWinPrefs.getTabSize();
            // Initialize to keep space array ready.
            char[] spacesArray = new char[tabStop];
            Arrays.fill(spacesArray, 0, tabStop, ' ');                                                
            // Expands each tab in turn and stops at the first position at or past the (growing)
            // end of the range.
            while (nextIndex != -1 && nextIndex < contentLastPos)
            {                    
                // strLen is the tab's column on its line, and effLen is the number of spaces to
                // the next tab stop. With tabStop 4, a tab at column 6 gets 4 - (6 - 4) = 2
                // spaces, and a tab at column 8 gets 4.
                int strLen = tabInds[0] - lineBreakIndex;
                int actSuppStops = strLen / tabStop;
                int effLen  =  tabStop - (strLen - (actSuppStops * tabStop));
                effLen = (effLen == 0? tabStop: effLen);
                        
                // The original length of the tab is 1.
                tabLen += effLen - 1; 
                    
                // Replaces the one tab char with effLen chars from the pre-filled spaces array.
                cbuf.replace(tabInds[0], tabInds[1], spacesArray, 0, effLen);
                cbufForSyntaxWrapper = java.nio.CharBuffer.wrap(cbuf.getRawBuf());

                //====================================
                // Done fixing tab issue...
                // Assign lastStartIndex again
                //====================================
                tabInds = findPattern("\t", tabInds[1], cbufForSyntaxWrapper);
                nextIndex = tabInds[1];
                
                if (tabInds[0] != -1) 
                {
                    tabIndex = tabInds[0];
                    int callNum = tabIndex - 1;
                    int[] newLineIndex = findPattern("\n", tabIndex, cbufForSyntaxWrapper);
                    while (newLineIndex[0] > tabInds[0] && newLineIndex[0] != -1)
                    {
                        newLineIndex = findPattern("\n", callNum--, cbufForSyntaxWrapper);
                        lineBreakIndex = newLineIndex[1];
                    }
                }
                // The range end grows by the spaces added minus the removed tab. For example, a
                // tab turned into 3 spaces moves the end by 2.
                contentLastPos += effLen-1;
            }
            
            // Print from the expanded text
            scratchCharArray= cbufForSyntaxWrapper.array();
        }
        
        //====================================
        // Automatically fixes stuff above...
        //====================================
        scratch = new Segment(scratchCharArray, 0, contentLastPos);
        scratch.count = contentLastPos;
        // numPages counts the lines built in this call, and each pass builds one line. The loop
        // stops at maxLines or when no further newline exists.
        while (newLinePos != -1 && numPages < maxLines) 
        {
            int rePrintLen = 0;
            // posInfo holds the next newline's start and end. Its end (newLinePos) is where the
            // following line begins.
            int[] posInfo = findPattern("\n", sLastPrintEndPos, scratch);
            newLinePos = posInfo[1];

            if (! sPrintingDone) 
            {
                AttributedCharacters attribStuff = new AttributedCharacters();
                
                if (lineNumbers) 
                {
                    scratchSpace = new char[numCharsPerLine+1];
                    Arrays.fill(scratchSpace, ' ');
                                        
                    Integer temp = new Integer(sPrintCurrentLine);
                    String currLineNum = temp.toString();
                    
                    int fillOffset = numCharsPerLine - currLineNum.length();
                    int counter = 0;
                    
                    while (counter < currLineNum.length())
                    {
                        scratchSpace[fillOffset] = currLineNum.charAt(counter);
                        fillOffset++;
                        counter++;
                    }                    

                    // Append this iterator.                                                             
                    attribStuff.append(scratchSpace, fontStuff, Color.black);    
                    
                    sPrintCurrentLine++;
                }

                // Set newLinePos to endofthedocument, the which takes care about printing negative content
                // length in the case of printing a selection.
                if (posInfo[0] >= contentLastPos) 
                {
                    posInfo[0] = contentLastPos;
                    newLinePos = -1;
                }
                
                // No newline left, so the line runs to the end of the range.
                if (posInfo[0] == -1) 
                    posInfo[0] = contentLastPos;                                                                                

                Element rootElement = getDefaultRootElement();
                Assert._assert(rootElement != null);
                // The leaf covering the start of this line supplies its tokens.
                Element actual = rootElement.getElement(rootElement.getElementIndex(lastEndOffset));

                if (actual instanceof AbstractDocument.LeafElement) 
                {
                    AbstractDocument.LeafElement leaf = (AbstractDocument.LeafElement)actual;

                    Object[] tokens = (Object[])leaf.getAttribute("SyntaxTokens");
                    int[] linkStarts = (int[])leaf.getAttribute("LinkStartTokens");

                    if (tokens != null) 
                    {
                        // Copy the integer array so we aren't changing state
                        int[] starts = (int[])tokens[0];
                        int[] starts2 = new int[starts.length];
                        System.arraycopy(starts, 0, starts2, 0, starts.length);

                        // Increment each token by the start position of the element
                        for (int k = 0; k < starts2.length; k++)
                            starts2[k] += lastEndOffset;
                        
                        // Print the "white space" at the start of the line                            
                        if (starts2[0] > lastEndOffset) 
                        {                        
                            Color clr = getPrintingColorFromPrefs(null);
                            attribStuff.append(scratchCharArray, lastEndOffset, starts2[0]-lastEndOffset, fontStuff, clr);
                            rePrintLen += starts2[0]-lastEndOffset;
                            lastEndOffset = starts2[0];
                        }
                        
                        String[] ids = (String[])tokens[1];
                        int k = 0;

                        // Get to the point on the line where we are either
                        // at the newLinePos or the id string is empty
                        for (k = 0; ((k < (ids.length-1)) && (starts2[k] < lastEndOffset) && (starts2[k] < posInfo[0])); k++) 
                        {
                            if (starts2[k] < lastEndOffset && starts2[k] < posInfo[0]) 
                            {
                            }
                        }

                        // If we get the opposite scenario where k is the first 
                        if (starts2[k] > lastEndOffset && k != 0) 
                        {
                         // Print a partial which is white                           
                            Color clr = getPrintingColorFromPrefs(ids[k-1]);

                            int printPos = -1;
                            if (posInfo[0] > starts2[k])
                                printPos = starts2[k];
                            else
                                printPos = posInfo[0];
                            
                            attribStuff.append(scratchCharArray, lastEndOffset, printPos-lastEndOffset, fontStuff, clr);
                            rePrintLen += printPos-lastEndOffset;
                        }
                        
                        // Each remaining token is printed from its start to the next token's start
                        // or the line end, whichever comes first. Font and color come from its id.
                        for (int j = k; j < ids.length; j++) 
                        {
                            if (j < (ids.length - 1)) 
                            {
                                int iteratorEndPos = 0;
                                if (posInfo[0] > starts2[j+1])
                                    iteratorEndPos = starts2[j+1];
                                else
                                    iteratorEndPos = posInfo[0];                              

                                // The token begins after the line end, so setting j past the last
                                // index ends the loop without printing it.
                                if (posInfo[0] < starts2[j]) 
                                {
                                    // The case where it is one character, serious and a hyperlink and the empty string is not at the end
                                    iteratorEndPos = posInfo[0];
                                    newLinePos = posInfo[1];
                                    j = ids.length;
                                }
                                else 
                                {
                                    Font id2Font = getFontForID(ids[j], fontStuff);
                                    Color id2Color = getPrintingColorFromPrefs(ids[j]);
                                    attribStuff.append(scratchCharArray, starts2[j], iteratorEndPos-starts2[j], id2Font, id2Color);
                                    rePrintLen += starts2[j+1] - starts2[j];
                                }
                            }
                            else 
                            {                                
                                // Last token...
                                if (posInfo[0] > starts2[j]) 
                                {
                                    // A last token that begins on a newline skips that newline
                                    // char before printing the rest of the line.
                                    if (scratchCharArray[starts2[j]] == '\n' && scratchCharArray.length >= starts2[j]+1)
                                    {
                                        if (starts2[j]+1 == posInfo[0]) 
                                        {
                                            //Do nothing
                                        }
                                        else if (sLastPrintEndPos < posInfo[0])
                                        {
                                            // Append the rest of the line
                                            int startIndex = sLastPrintEndPos > starts2[j]+1 ? sLastPrintEndPos : starts2[j]+1;
                                            Font id2Font = getFontForID(ids[j], fontStuff);
                                            Color id2Color = getPrintingColorFromPrefs(ids[j]);
                                            attribStuff.append(scratchCharArray, startIndex, posInfo[0]-startIndex, id2Font, id2Color);
                                            rePrintLen += posInfo[0] - (starts2[j]+1);
                                        }                                        
                                    }
                                    //Case newLinePos == -1
                                    else if (sLastPrintEndPos < posInfo[0])
                                    {
                                        // If the start pos for the last style if < numcharForPrint, go from there itself else go
                                        int startIndex = sLastPrintEndPos > starts2[j] ? sLastPrintEndPos : starts2[j]; 
                                                                                
                                        Font id2Font = getFontForID(ids[j], fontStuff);
                                        Color id2Color = getPrintingColorFromPrefs(ids[j]);
                                        attribStuff.append(scratchCharArray, startIndex, posInfo[0]-startIndex, id2Font, id2Color);
                                        rePrintLen += posInfo[0] - starts2[j];
                                    }
                                }
                            }
                        }
                    } 
                    else if (posInfo[0] > lastEndOffset) 
                    {                    
                        Color clr = getPrintingColorFromPrefs(null);
                        attribStuff.append(scratchCharArray, lastEndOffset, posInfo[0]-lastEndOffset, fontStuff, clr);
                        rePrintLen += posInfo[0]- lastEndOffset;
                    }
                } 
                else 
                {
                    // This is the end of the line.                    
                    Color clr = getPrintingColorFromPrefs(null);
                    attribStuff.append(scratchCharArray, lastEndOffset, posInfo[0]-1-lastEndOffset, fontStuff, clr);
                    rePrintLen += posInfo[0]-1-lastEndOffset;                    
                }

                // Empty strings screw up the iterator so append a space instead
                if (rePrintLen == 0)
                {
                    Color clr = getPrintingColorFromPrefs(null);
                    attribStuff.append(charArrayToPrint, 0, 1, fontStuff, clr);
                }

                // Append the iterator name in fIterList.
                fIterList.add(attribStuff.iterator());
                // These two values has to be same. If they are not there is a problem
                sLastPrintEndPos = newLinePos;
                lastEndOffset = newLinePos;
            }
            numPages++;
            
            // Stop once the end of the printed range is reached
            if (newLinePos == -1)
               sPrintingDone = true;
        }

        // Saved so the next call resumes at the first line not yet built.
        sLastPrintEndPos = newLinePos;
        return (AttributedCharacterIterator[])fIterList.toArray(new AttributedCharacterIterator[0]);
    }

    
    /**
     * Returns black unless the print options ask for color. Then a null id gives the preference
     * text color and any other id gives that category's color preference.
     */
    private static Color getPrintingColorFromPrefs(String id) 
    {
        int printOptions = CmdWinPrefs.getPrintOptions();
        boolean printColored = TextPrintPanel.isColored(printOptions);

        Color clr = Color.black;
        if (printColored) 
        {
            if (id == null)
                clr = ColorPrefs.getTextColor();
            else 
            {
                // Convert the id to the categories used
				clr = ColorPrefs.getColorPref(id);                
            }
        }
        
        return clr;
    }

    /**
     * Applies only when the print options ask for styled output. Ids ending in
     * ColorPrefs.M_CATEGORIES[1] get italic, ids ending in M_CATEGORIES[0] get bold, and all
     * others keep the body font.
     */
    private static Font getFontForID(String id, Font fontStuff) 
    {
        int printOptions = CmdWinPrefs.getPrintOptions();    
        boolean transformed = TextPrintPanel.isStylized(printOptions);        
        if (transformed && id != null) {            
            if (id.endsWith(ColorPrefs.M_CATEGORIES[1]))
                return fontStuff.deriveFont(Font.ITALIC);
            else if (id.endsWith(ColorPrefs.M_CATEGORIES[0]))
                return fontStuff.deriveFont(Font.BOLD);
            else 
                return fontStuff;
        } else
            return fontStuff;
    }

    /**
     * Wraps the Segment's array from index 0 up to getEndIndex, which is offset plus count.
     * Matches are therefore array indices, not offsets relative to the segment.
     */
    private static int[] findPattern(String pattern, int startAt, Segment inputScratch) 
    {
        return findPattern(pattern, startAt, java.nio.CharBuffer.wrap(inputScratch.array, 0, inputScratch.getEndIndex()));    
    }

    /**
     * Compiles the pattern on every call and returns {start, end} of the first match at or after
     * startAt, or {-1, -1}. Matcher.find(int) throws IndexOutOfBoundsException when startAt is
     * negative or past the input length. That case is logged and reported as no match, which the
     * loops here rely on to stop.
     */
    private static int[] findPattern(String pattern, int startAt, CharSequence inputScratch) 
    {       
        int start = -1;
        int end = -1;  
        
        try            
        {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(inputScratch);
            if (m.find(startAt)) {
                start = m.start();
                end = m.end();
            }
        }
        catch(IndexOutOfBoundsException e)
        {
            Log.printLn("Illegal starting index: " + startAt);
            Log.logException(e);
        }
        catch(Exception e)
        {
            Log.logException(e);
        }
                
        int[] retValue = new int[2];
        
        retValue[0] = start;
        retValue[1] = end;

        return retValue;
    }

    
    /**
     * First offset of user input: prompt start plus in-use prompt length. For example, a prompt of
     * length 3 at 120 gives 123.
     */
    int getAfterThePrompt() 
    {
        return (getPromptOffset() + getInUsePromptLength());
    }


    Prompt getCurrentPrompt() 
    {
        return this.fPrompt;
    }
    
       
    /**
     * Fills seg with the typed input, without the trailing newline that
     * getPromptLineEndOffset(false) excludes.
     */
    void getCurrentPromptLine(Segment seg) throws BadLocationException 
    {
        getText(getAfterThePrompt(), getPromptLineEndOffset(false)-getAfterThePrompt(), seg);
    }
    
    
    public static CmdWinDocument getInstance() 
    {
        return sCWDoc;
    }


    // Gets the prompt for the line currently being changed or 
    // if after the prompt is being altered return the most recent prompt
    Prompt getInUsePrompt() 
    {
        return fInUsePrompt;
    }
    

    /**
     * This length, not the length of fPrompt, is what positions user input, because it describes
     * the prompt actually shown.
     */
    int getInUsePromptLength() 
    {
        return fInUsePrompt.length();
    }


    /**
     * With doAppend true it returns the document length. Otherwise the end moves back one when the
     * last char is a newline, unless the input is empty. Example: length 130, input starting at
     * 123, last char a newline gives 129. The assert demands that the input start not lie beyond
     * the document end.
     */
    int getPromptLineEndOffset(boolean doAppend) 
    {
        int endOffset = fEndTextPosition.getOffset() - 1; 
        Assert._assert(endOffset >= getAfterThePrompt(), "end offset < end of prompt " + endOffset + "; " + getAfterThePrompt());

        if (doAppend)
            return endOffset;
        else 
        {
            if (endOffset == getAfterThePrompt())
                return endOffset;

            Segment seg = new Segment();
            try 
            {
                // A failed read leaves seg empty, so first() returns DONE rather than a newline
                // and the end is kept.
                getText(endOffset-1, 1, seg);
            } 
            catch (BadLocationException e) 
            {
                Log.logException(e);
            }
            if (seg.first() == '\n')
                endOffset--;
        }
        return endOffset;
    }


    int getPromptOffset() 
    {
        return this.fPromptOffset;
    }


    /**
     * Goes through the normal insertString path, so insertUpdate recolors the input when coloring
     * is enabled.
     */
    void insertAtPrompt(String str) throws BadLocationException 
    {
        this.insertString(getAfterThePrompt(), str, null);
    }


    // Called within a displatch thread
    void insertBeforePrompt(char[] str, final int len, boolean inserting, final boolean isError) throws BadLocationException 
    {
        try 
        {
            insertChars(getPromptOffset(), str, len, inserting, isError);  
            // True when user input follows the prompt, meaning the user typed ahead of the output.
            if ((getAfterThePrompt() != getLength())) 
            {
                // Reads the last inserted char. len must be at least 1 here, which the buffering
                // path ensures by never flushing an empty buffer.
                char endChar = str[len-1];
                // Possibly Redisplay the prompt with the typeaheadPrompt Style
                if ((getInUsePrompt() == Prompt.NULL_PROMPT) && (endChar != '\n')) 
                {
                    setPrompt(Prompt.TYPEAHEAD_PROMPT);
                    replacePrompt(); 
                }
            }
        } 
        catch(OutOfMemoryError oomErr) 
        {
            sMaxLines/=2;
        } 
        catch(BadLocationException bloe) 
        {
            setPromptOffset(getLength());
            insertPrompt(fPromptOffset);
        }
    }


    /**
     * Must run on the dispatch thread. Under the write lock, with sBeforePrompt set, it puts chars
     * straight into the content and builds an INSERT event. It then updates line elements, moves
     * the prompt, and notifies listeners before special-char cleanup and trimming. sBeforePrompt
     * keeps the overridden insertUpdate from coloring and makes the listener kill the event. Bad
     * locations are rethrown to insertBeforePrompt; other failures are only logged.
     */
    private void insertChars (int offset, char[] chars, int length, boolean inserting, boolean isError) throws BadLocationException
    {
        Assert._assert (EventQueue.isDispatchThread(), "insertChars: Not on dispatch thread");
        AbstractDocument.DefaultDocumentEvent ev = null;
        CWContent content = null;

        writeLock();
        sBeforePrompt = true;
        try 
        {
            content = (CWContent)getContent();
            // The content is changed directly rather than through insertString, so no String is
            // built and no filter or undo edit is involved.
            content.insertChars(offset, chars, length);
            ev = new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.INSERT);
            insertUpdate(ev, null);
            ev.end();
            // setPromptOffset checks against getLength, which already includes the new chars
            // because the content was changed first. Listeners fired next therefore see the moved
            // prompt.
            setPromptOffset (getPromptOffset() + length);
            fireInsertUpdate(ev);
            // Runs while the lock and sBeforePrompt are still held, so the removals and the new
            // attributes are applied before the flag is cleared.
            updateAndAdjustSize (content, offset, length, isError);
        }
        catch (BadLocationException ble)
        {
            throw ble;
        } 
        catch (Exception ex) 
        {
            Log.logException(ex);
        } 
        finally 
        {
            sBeforePrompt = false;
            writeUnlock();
        }
    }
    

    // Overridden methods for syntax coloring
    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) 
    {
        super.insertUpdate(chng, attr);
        if ((sBeforePrompt == false) && fShouldSyntaxColorize) 
        {
            syntaxUpdate();            
        }
    }


    /**
     * Recolors after a removal under the same two conditions as insertUpdate.
     */
    protected void postRemoveUpdate(DefaultDocumentEvent chng) 
    {
        if ((sBeforePrompt == false) && fShouldSyntaxColorize) 
        {
            syntaxUpdate();
        }
    }


    /**
     * Scans freshly inserted text for runs of backspaces, runs of carriage returns and well-formed
     * anchor tags, recording each in sSpecialCharacters. removeSpecialCharacters then edits the
     * content. Afterwards, link spans and (for error output) error spans are installed as
     * attributes. An opening tag whose closing tag has not arrived yet is remembered in
     * fHyperlinkPos, so a later insertion can complete it by searching the whole document.
     */
    private void fixSpecialCharacters(CWContent content, int startFrom, int len, boolean isError) 
    {
        // Accounts for special cases like "^H", "^M', and "<a href>"
        if (len == 0)
            return;
                        
        Segment scratch = new Segment();
        Segment scratch2 = new Segment();
        char currChar;
        boolean uesScratch2 = false;
        boolean doLinks = true;
        
        // The link tag have a special character of their own, so the positions
        // must account for the fact that the hyper linking may add to the document
        int paperKnifeOffset = 0;
        // The static vectors are reused and cleared on each call rather than rebuilt.
        if (sSpecialCharacters != null) 
        {
            sSpecialCharacters.removeAllElements();
            if (sHtmlLinkObject != null)
                sHtmlLinkObject.removeAllElements();
        } 
        else 
        {
            sSpecialCharacters = new Vector();
            sHtmlLinkObject = new Vector();
        }

        try 
        {
            content.getChars(startFrom, len, scratch);
        } 
        catch (BadLocationException blocexcp)
        {
            Log.logException(blocexcp);
        }
        
        // Segment indices are array positions. 0xffff is CharacterIterator.DONE and ends every
        // scan.
        currChar = scratch.setIndex(startFrom);

        
        while (currChar != 0xffff) 
        {
            // Skips to the next backspace, carriage return, or '<' (the last only while links are
            // still being looked for).
            while ((currChar != 0xffff) && (currChar != '\b') && (currChar != '\r') && !((currChar == '<') && (doLinks))) 
                currChar = scratch.next();

            
            // If no more "^H" or "^M" or links then get out, else detect the entire blob of either one or the other
            if (currChar == 0xffff)
                break;
                        
            // Get any consecutive "^H" chars
            if (currChar == '\b') 
            {
                // Records a backspace run as (type, first index, count).
                int startInds = scratch.getIndex();
                while (currChar == '\b') 
                    currChar = scratch.next();
                
                // Add in this info in the current info
                if (sSpecialCharacters == null)
                    sSpecialCharacters = new Vector();
                SpecialCharacter newSpecial = new SpecialCharacter(SpecialCharacter.BLSHB, startInds, scratch.getIndex()-startInds);
                sSpecialCharacters.addElement(newSpecial);
            }


            // Get any consecutive "^M" chars
            if (currChar == '\r') 
            {
                // Records a carriage-return run the same way.
                int startInds = scratch.getIndex();
                while (currChar == '\r') 
                    currChar = scratch.next();
                
                // Add in this info in the current info
                if (sSpecialCharacters == null)
                    sSpecialCharacters = new Vector();
                SpecialCharacter newSpecial = new SpecialCharacter(SpecialCharacter.BLSHR, startInds, scratch.getIndex()-startInds);
                sSpecialCharacters.addElement(newSpecial);
            }

            // Recognize links as well
            if (currChar == '<') 
            {
                boolean validLink = true;
                int currOffset = scratch.getIndex();
                int href = currOffset;
                int href_s, href_e;
                href_s = href_e = currOffset;
                // Both searches start one char before the '<', so a match starting at the '<'
                // itself is found.
                int[] hrefArray = findPattern ("<a\\shref=\"", Math.max(0, currOffset-1), scratch);
                int[] hrefEndArray = findPattern("</a>", Math.max(0, currOffset-1), scratch);
                
                //Hacking alert!!! For erroneous href's
                if ((hrefEndArray[0] != -1 && hrefArray [0] != -1 && hrefArray[0] > fHyperlinkPos && hrefEndArray[0] > hrefArray[0]) || (fHyperlinkPos > hrefEndArray[0] ))
                    fHyperlinkPos = -1;

                // A pending opening tag may lie before this insertion, so the whole document is
                // read into scratch2 and searched from it.
                if (fHyperlinkPos != -1) 
                {
                    href = fHyperlinkPos;
                    uesScratch2 = true;
                    try 
                    {
                        content.getChars(0, getLength(), scratch2);
                        int[] tempChars = findPattern("<a\\shref=\"", href, scratch2);
                        href = tempChars[0];
                        Assert._assert(href < getLength());
                    }
                    catch(BadLocationException e) 
                    {
                        Log.logException (e);
                    }
                }
                else 
                {
                    // We have a fresh text insertion with no previous information:
                    // Search only the inserted text for links to account for unclosed link tags
                    href = hrefArray[0];
                    Assert._assert(href < startFrom+len);
                }

                
                int hrefPosEnd = -1;                
                int urlstr_s, urlstr_e, pline_s, pline_e;
                urlstr_s = urlstr_e = pline_s = pline_e = -1;
                // From the opening tag it finds the closing tag, the quoted URL, and the '>' after
                // the URL. Worked example: "<a href=\"x\">ab</a>" at 10 gives a '>' at 21, a
                // closing tag starting at 24, and URL chars 19 to 20.
                if (href != -1) 
                {
                    // Find "</a>" for href
                    int[] tempInds = findPattern("</a>", href, (uesScratch2?scratch2:scratch));

                    // The search might not find the "</a>" if there is a start tag without the end tag to complete it
                    pline_s = tempInds[0];
                    pline_e = tempInds[1];
                    // Still no closing tag, so this opening tag stays pending for the next
                    // insertion.
                    if (pline_e == -1)
                    {
                        fHyperlinkPos = href;
                    }
                    else 
                    {
                        fHyperlinkPos = -1;                    
                    }
                    
                    // find the url string
                    int[] urlstr_sArr = findPattern("\"", href, (uesScratch2?scratch2:scratch));
                    urlstr_s = urlstr_sArr[0];
                    int[] urlstr_eArr = findPattern("\"", urlstr_s + 1, (uesScratch2?scratch2:scratch));
                    urlstr_e = urlstr_eArr[1];
                
                    // find the ">"
                    if (urlstr_e != -1)
                    {
                        int[] hrefEndArray2 = findPattern(">", urlstr_e, (uesScratch2?scratch2:scratch));
                        hrefPosEnd = hrefEndArray2[0];
                    }
                }
                else    // Not a valid link tag, no "<a href" , stop looking for links
                {
                    validLink = false;
                    doLinks = false;
                }
                
                // No closing link tag, so don't treat this as a link
                if (validLink == true && (pline_e == -1 || hrefPosEnd == -1 || urlstr_s == -1 || urlstr_e == -1))                
                    validLink = false;
                
                // Part of the tag reaches past the inserted text, so it is not treated as a link
                // now. Its start is kept pending when it lies inside the inserted text.
                if (href > startFrom+len || hrefPosEnd > startFrom+len || pline_e > startFrom+len || urlstr_s > startFrom+len || urlstr_e > startFrom+len) 
                {
                    // Go one char, we have detected something but it is at the end don't do anything with it
                    validLink = false;
                    if (href < startFrom+len)
                        fHyperlinkPos = href;
                }

                if (validLink == true) 
                {
                    // At this point the links are good and we can add the <a href.. ></a>
                    int remove_pHREFPOS_S = hrefPosEnd + 1;
                    int remove_urlstr_e = urlstr_e - 1;
                    int remove_urlstr_s = urlstr_s + 1;
                    
                    int hrLen = hrefPosEnd-href+1;

                    // Create a new special html link, a name based on the position of the string
                    SpecialCharacter newSpecial = new SpecialCharacter(SpecialCharacter.HTMLLINK, href, remove_pHREFPOS_S - href);
                    String actualURL = "";
                    try 
                    {
                        // The URL is read from the document text before any tags are removed.
                        actualURL = getText(remove_urlstr_s, remove_urlstr_e-remove_urlstr_s);
                    } 
                    catch (BadLocationException badLoc) 
                    {
                        Log.logException(badLoc);
                    }
                    sSpecialCharacters.addElement (newSpecial);
                
                    // The offset works out to the opening tag start minus earlier removed tag
                    // chars, and the length is the visible text between the tags. In the example
                    // above this gives offset 10 and length 2.
                    HtmlLink linkLocName = new HtmlLink(remove_pHREFPOS_S - hrLen - paperKnifeOffset, pline_s - remove_pHREFPOS_S, actualURL);
                    sHtmlLinkObject.addElement (linkLocName);

                    // Go to element after the </a>                
                    scratch.setIndex(pline_e-1);

                    // Create a new special html link, a name based on the position of the string
                    SpecialCharacter newSpecial2 = new SpecialCharacter(SpecialCharacter.HTMLLINK, pline_s, pline_e - pline_s);
                    sSpecialCharacters.addElement (newSpecial2);
                    
                    // Keep track of the offsets
                    paperKnifeOffset += hrLen;
                    paperKnifeOffset += 4; // For "</a>"
                } 
                else 
                    // Invalid, go to char after the "<"
                    currChar = scratch.next();
            }            
        }

        // Now go through sSpecialCharacters, remove the "^H" and replace the "^M" with "\n"
        // and move to the Segment/Document and get char info where we might be coloring the new document
        // puts the string in the Segment scratch.
        
        if ((sSpecialCharacters != null) && ((sSpecialCharacters.size() != 0) || isError)) 
        {
            // Removal comes first, so the link offsets and the range below refer to the cleaned
            // text.
            removeSpecialCharacters(content);

            int currentPos = startFrom;
            
            if (sHtmlLinkObject != null && sHtmlLinkObject.size() > 0) 
            {
                for (int i = 0; i < sHtmlLinkObject.size(); i++ )
                {
                    HtmlLink currentLink = (HtmlLink)sHtmlLinkObject.elementAt(i);                    
                    // Add the not link Error
                    if (isError && (currentLink.getOffset() > currentPos)) 
                    {
                        int previousOffset = currentLink.getOffset() - 1;
                        addHtmlAttribute(currentPos , previousOffset-currentPos, null, isError);
                    }

                    addHtmlAttribute(currentLink.getOffset(), currentLink.getLength(), currentLink.getLocation(), isError);
                    currentPos = currentLink.getOffset() + currentLink.getLength();
                }

                // Error text after the last link is marked too.
                if (currentPos < startFrom+len && isError) 
                    addHtmlAttribute(currentPos, startFrom+len - currentPos, null, isError);
            } 
            else if (isError) 
            {                            
                // Error output with no links: one token at element offset 0 with ERROR_ID, applied
                // to each line of the inserted range.
                final int[] starts = new int[] { 0 };
                final String[] ids = new String[] { ERROR_ID };
                addAttributesToElements(startFrom, startFrom + len - 1, new Object[]{ starts, ids });
            }                  
        }       
    }


    // Simply Remove All The Special Characters..               
    private void removeSpecialCharacters(CWContent content) 
    {
        // Moves to the end so the records are applied from last to first. Removing later text
        // first keeps the indices of earlier records valid.
        ListIterator li = sSpecialCharacters.listIterator();
       
        while (li.hasNext())
            li.next();
        
        while (li.hasPrevious()) 
        {
            SpecialCharacter currSpecial = (SpecialCharacter)li.previous();

            switch (currSpecial.getType()) 
            {
                case SpecialCharacter.BLSHB : 
                    {
                        // Each backspace erases itself and one char before it. The run at index 3
                        // of "abc" followed by two backspaces removes indices 1 to 4, leaving "a".
                        // The start is clamped at 0 when there are more backspaces than preceding
                        // chars.
                        int howMany = currSpecial.getHowManyInARow();
                        int startIndex = currSpecial.getIndex() - howMany;
                        int endIndex = currSpecial.getIndex() + howMany;

                        if (startIndex < 0) // Just pretend they aren't there
                            startIndex = 0;

                        int removeNum = endIndex - startIndex;

                        // Same order AbstractDocument uses for a removal: element update, content
                        // change, postRemoveUpdate, then notify listeners.
                        AbstractDocument.DefaultDocumentEvent chng = new AbstractDocument.DefaultDocumentEvent(startIndex, removeNum, DocumentEvent.EventType.REMOVE);
                        removeUpdate(chng);
                        // The backspaces lie before the prompt, so the prompt shifts left by the
                        // full removed count.
                        fPromptOffset -= removeNum;

                        content.replace(startIndex, removeNum , null, 0);
                        // A pending tag after the removed span shifts with it.
                        if (startIndex < this.fHyperlinkPos) 
                            this.fHyperlinkPos -= removeNum;

                        postRemoveUpdate(chng);
                        // notify the listeners about the change
                        chng.end();
                        fireRemoveUpdate(chng);
                    } 
                    break;

                    
                case SpecialCharacter.BLSHR : 
                    {
                        char[] newLineCharArray = new char[currSpecial.getHowManyInARow()] ;
                        if (currSpecial.getHowManyInARow() > 1) 
                        {
                            for (int i = 0; i < currSpecial.getHowManyInARow(); i++)
                                newLineCharArray[i] = sBackslashn[0];
                        }
                        else 
                            newLineCharArray[0] = sBackslashn[0];
                        
                        // Each carriage return is overwritten by a newline of the same count, so
                        // content length and prompt offset stay the same. The INSERT event
                        // afterwards makes insertUpdate split the line elements at the new
                        // newlines.
                        if (currSpecial.getIndex() < content.length()) 
                        {
                            content.replace(currSpecial.getIndex(), currSpecial.getHowManyInARow(), newLineCharArray, currSpecial.getHowManyInARow());
                                                        
                            AbstractDocument.DefaultDocumentEvent chng = null; //No attribute changes
                            chng = new AbstractDocument.DefaultDocumentEvent(currSpecial.getIndex(), currSpecial.getHowManyInARow(), DocumentEvent.EventType.INSERT);
                            insertUpdate(chng, null);
                            chng.end();

                            // notify the listeners about the change
                            fireInsertUpdate(chng);
                        }
                    } 
                    break;
                    
                case SpecialCharacter.HTMLLINK : 
                    {
                        // Removes one tag span recorded by fixSpecialCharacters, from its index
                        // for its length, moving the prompt left by the same count.
                        int howMany = currSpecial.getHowManyInARow();
                        int startIndex = currSpecial.getIndex();
                        int endIndex = currSpecial.getIndex() + howMany;

                        if (startIndex < 0) // Just pretend they aren't there
                            startIndex = 0; 

                        int removeNum = endIndex - startIndex;
                        
                        AbstractDocument.DefaultDocumentEvent chng = new AbstractDocument.DefaultDocumentEvent(startIndex, removeNum, DocumentEvent.EventType.REMOVE);
                        removeUpdate(chng);
                        fPromptOffset -= removeNum;

                        // Any pending tag position shifts by the removed count.
                        if (this.fHyperlinkPos != -1) 
                            this.fHyperlinkPos -= removeNum;

                        content.replace(startIndex, removeNum , null, 0);
                        postRemoveUpdate(chng);
                        // notify the listeners about the change
                        chng.end();
                        fireRemoveUpdate(chng);
                    } 
                    break;
            } 
        }
    }


    /**
     * One removal or replacement found by fixSpecialCharacters: its kind, its start index in the
     * scanned array, and its run length.
     */
    private class SpecialCharacter
    {
        /**
         * Kinds: BLSHB is a backspace run, BLSHR a carriage-return run, HTMLLINK an anchor tag
         * span to delete.
         */
        public static final int BLSHB = 0;
        public static final int BLSHR = 1;
        public static final int HTMLLINK = 2;

        private int fType = -1;
        private int fIndex = -1;
        private int fNumInARow = -1;

        public SpecialCharacter(int type, int posIndex, int numInARow) 
        {
            fType = type;
            fIndex = posIndex;
            fNumInARow = numInARow;
        }

        public int getType() 
        {
            return fType;
        }

        public int getIndex() 
        {
            return fIndex;
        }

        public int getHowManyInARow() 
        {
            return fNumInARow;
        }
    }

    /**
     * A link's visible text after tag removal, with its offset, its length and its URL.
     * fixSpecialCharacters turns it into attributes through addHtmlAttribute.
     */
    private class HtmlLink
    {
        private int fOffset;
        private int fLength;
        private String fLocation;

        public int getOffset()
        {
            return fOffset;
        }
        
        public int getLength()
        {
            return fLength;
        }

        public String getLocation()
        {
            return fLocation;
        }
        
        public HtmlLink(int offSet, int len, String location)
        {
            this.fOffset = offSet;
            this.fLength = len;
            this.fLocation = location;
        }
    }

        
    /**
     * Moves fPromptOffset to offset, which throws before any text changes if the offset is past
     * the end. It then records fPrompt as the in-use prompt and inserts its text. sBeforePrompt
     * stops coloring and makes the listener kill the edit; finally clears the flag even when the
     * insert throws.
     */
    void insertPrompt(int offset) throws BadLocationException 
    {
        try 
        {
            sBeforePrompt = true;
            setPromptOffset(offset);
            fInUsePrompt = getCurrentPrompt();
            
            insertString(offset, getCurrentPrompt().toString(), null);
        } 
        finally 
        {
            sBeforePrompt = false;
        }
    }

    
    /**
     * Returns the index of the first newline. With no newline it returns the DONE char 0xffff as
     * the int 65535.
     */
    private int findNewLine(String chars) 
    {
        StringCharacterIterator sci = new StringCharacterIterator(chars);
        char endC = sci.first();
        while (endC != '\n') 
        {
            if (endC == (char)0xffff)
                return endC;
            endC = sci.next();
        }
        return sci.getIndex();
    }


    boolean getIsBeforePrompt() 
    {
        return sBeforePrompt;
    }
    
    
    /**
     * True for offsets inside user input. The prompt's own chars count as before it.
     */
    boolean isAfterThePrompt(int offset) 
    {
        return offset >= getAfterThePrompt();
    }    


    /**
     * True when getLinks finds a link target under the point.
     */
    boolean isClickInHyperLink(Point point) 
    {
        return (getLinks(point) != null);
    }
    

    boolean goToHyperLink(Point point) 
    {
        String link = getLinks(point);
        String matlabPrefix = "matlab:";
        String errorPrefix = "error:";
        if (point != null) 
        {
            if (link.startsWith(matlabPrefix)) 
            {
                // Remove the matlab: and eval, should work with fspecials recursively
                String newMatlabScript = link.substring(link.indexOf(matlabPrefix) + matlabPrefix.length(), link.length());
                CmdWinMLIF.doEval(newMatlabScript);
                return true;
            }
            else if (link.startsWith(errorPrefix)) 
            {
                String locStuff = link.substring(link.indexOf(matlabPrefix) + matlabPrefix.length(), link.length());
                int indexOfFirstComma = locStuff.indexOf(",");
                String fileStr = (indexOfFirstComma == -1 ? locStuff : locStuff.substring(0, indexOfFirstComma)).trim();
                int jumpToLineNo = 0;
                int jumpToColNo = 0;
                // Line and column stay 0 when they are missing or not numbers.
                try 
                {
                    int indexOfSecondeComma = locStuff.indexOf(",", indexOfFirstComma+1);
                    int lineNo = new Integer(locStuff.substring(indexOfFirstComma+1, indexOfSecondeComma != -1 ? indexOfSecondeComma : locStuff.length()).trim());
                    jumpToLineNo = lineNo;
                    if (indexOfSecondeComma != -1) 
                    {
                        int colNo = new Integer(locStuff.substring(indexOfSecondeComma+1, locStuff.length()).trim());
                        jumpToColNo = colNo;
                    }
                } 
                catch (Exception e) 
                { 
                }
               
                MLEditorServices.openDocumentToLine(fileStr, jumpToLineNo, true, jumpToColNo, 8);
            }                        
            else 
                CmdWinMLIF.doEval("web('" + link.replace("'", "''") + "')");
        }
        return false;
    }
    

    /**
     * Turns the point into a model offset, then rejects it when it lies more than 5 pixels right
     * of that char's left edge. In the line's leaf, the last token that starts before the offset
     * decides the result. Example: starts {0,10,20} on a line at 100 with offset 115 chooses token
     * 1, returning its target if its link start is set and null otherwise.
     */
    String getLinks(Point point) 
    {
        String toRet = null;
        // Convert point to offset
        Element rootElement = getDefaultRootElement();
        Assert._assert(rootElement != null);
        int offset = XCmdWndView.getInstance().viewToModel(point);
        Rectangle r = null;
        try 
        {
            r = XCmdWndView.getInstance().modelToView(offset);
        } 
        catch (BadLocationException e) 
        {
            return null;
        }
        
        // Only clicks close to the character position count
        if (point.x - r.x > 5)
            return null;
        
        Element element = rootElement.getElement(rootElement.getElementIndex(offset));
        if (element instanceof AbstractDocument.LeafElement) 
        {
            AbstractDocument.LeafElement l = (AbstractDocument.LeafElement)element;
            int startOffset = l.getStartOffset();
            String[] hrefStrings = (String [])l.getAttribute("HtmlLink");
            int[] starts = (int[])l.getAttribute("LinkStartTokens");
            Object[] tokens = (Object[])l.getAttribute("SyntaxTokens");
            int[] starts2 = null;

            if (tokens != null)
                starts2 = (int[])tokens[0];
            if (hrefStrings != null && starts2 != null) 
            {
                for (int k = 0; k < starts2.length; k++) 
                    if (offset > starts2[k]+startOffset) 
                    {
                        if (starts.length > k && starts[k] != -1)
                            toRet = hrefStrings[k];
                        else
                            toRet = null;
                    }
            }
        }
        return toRet;
    }


    // Must be called within a write lock
    private void integralRemoveFromFront(CWContent content, Element defElem, int eleStartRem) 
    {
        Element ele = defElem.getElement(eleStartRem-1);
            
        int numberToRemoveFromFront = ele.getEndOffset();
        AbstractDocument.DefaultDocumentEvent chng = new AbstractDocument.DefaultDocumentEvent(0, numberToRemoveFromFront, DocumentEvent.EventType.REMOVE);
        removeUpdate(chng);
        fPromptOffset -= numberToRemoveFromFront;
        // remove the elements listed in the event from the content 
        // so that the views will data to work with.
                                    
        content.replace(0, numberToRemoveFromFront , CmdWinDocument.sEmpty, 0);
        postRemoveUpdate(chng);
        // notify the listeners about the change
        chng.end();
        fireRemoveUpdate(chng);
        if (fHyperlinkPos != -1) 
        {
            if (fHyperlinkPos < numberToRemoveFromFront)
                fHyperlinkPos = -1;
            else
                fHyperlinkPos -= numberToRemoveFromFront;
        }
    }


    /**
     * True for offsets in the output area or inside the prompt.
     */
    boolean isInOrBeforeThePrompt(int pos) 
    {
        return pos < getAfterThePrompt();
    }


    /**
     * Clears every attribute on the line leaf containing start, under the write lock. syntaxUpdate
     * uses it when the input begins at offset 0.
     */
    private void removeAttributes(int start) 
    {
        writeLock();
        try 
        {
            Element rootElement = getParagraphElement(start);
            Assert._assert(rootElement != null);
            
            if (rootElement instanceof AbstractDocument.LeafElement) 
            {
                AbstractDocument.LeafElement l = (AbstractDocument.LeafElement)rootElement;
                
                if (l.getAttributes() != null)
                    l.removeAttributes(l.getAttributes());
            }
        } 
        finally 
        {
            writeUnlock();
        }
    }


    /**
     * Deletes the typed input except a trailing newline. An empty input line is left alone.
     */
    public void removeCurrentPromptLine() throws BadLocationException 
    {
        if (getAfterThePrompt() == getPromptLineEndOffset(false)) 
            return;

        remove(getAfterThePrompt(), getPromptLineEndOffset(false)-getAfterThePrompt());
    }


    /**
     * Swaps in a changed prompt. The in-use prompt's text is removed with sBeforePrompt set, the
     * saved offset is set again, and insertPrompt puts in fPrompt at the same place.
     */
    void replacePrompt() throws BadLocationException 
    {
        int offset = getPromptOffset();

        sBeforePrompt = true;
        remove(getPromptOffset(), getInUsePromptLength());
        sBeforePrompt = false;

        setPromptOffset(offset);
        insertPrompt(getPromptOffset());
    }

       
    /**
     * sMaxLines is static, so this cap applies to the one shared document.
     */
    void setMaxLines(int maxL) 
    {
        sMaxLines = maxL;
    }
    
    
    void setPrompt(Prompt prmt) 
    {
        if (prmt == null)
            prmt = Prompt.NULL_PROMPT;
            
        this.fPrompt = prmt;
    }
    
    
    /**
     * An offset equal to the document length is allowed, which puts the prompt at the end.
     */
    void setPromptOffset(int off) throws BadLocationException 
    {
        if (off > getLength())
            throw new BadLocationException("Prompt must be within document text", off);
        else 
            this.fPromptOffset = off;
    }


    void setUserInitialized() 
    {
        fUserInitialized = true;
    }
    
    
    /**
     * Colors only the user input after the prompt. The input is split on newlines, with the
     * newlines kept as tokens. Each other piece is tokenized by CmdWinSyntaxWrapper from index 0,
     * and the tokens are applied to the lines covering it. Example: input "a=1\nb" at 123 colors
     * 123 to 126, skips the newline, then colors from 127 to the line end. When the input begins
     * at offset 0, the line's attributes are cleared instead.
     */
    void syntaxUpdate() 
    {
        // If the user hasn't initialized, don't do any coloring!!!
        if (!fUserInitialized) 
            return;

        // Do the basic syntax coloring highlighting, ignoring breakpoints, & hyperlinks.. For now!!
        int promptStartOffset = getAfterThePrompt();

        // Line end is either "\n" or the end of the document, never break
        int numOfChars = getPromptLineEndOffset(false) - promptStartOffset;

        // Get the current buffer info.
        if (promptStartOffset != 0) 
        { 
            try 
            {
                String prmtString = getText(promptStartOffset, numOfChars);
                // Break into strings split on the eoln
                StringTokenizer sTok = new StringTokenizer(prmtString, "\n", true);
                Object[] tokens = null;
                int eleStart = promptStartOffset;
                int eleEnd = promptStartOffset;

                while (sTok.hasMoreElements()) 
                {
                    String currStr = sTok.nextToken();
                    // Compute end 1st
                    if (sTok.hasMoreElements()) // Do this to avoid the newline programmatically
                        eleEnd = eleEnd + currStr.length();
                    else 
                        eleEnd = getPromptLineEndOffset(false);

                    if (currStr.equals("\n")) 
                    {
                        //Nothing for now..
                    } 
                    else 
                    {
                        // call the API to get the tokens
                        tokens = CmdWinSyntaxWrapper.getInstance().getTokens(currStr, 0);
                        addAttributesToElements(eleStart, eleStart+currStr.length(), tokens);
                    }
                    eleStart = eleEnd;
                }
            } 
            catch (BadLocationException e) 
            {
                Log.logException(e);
            }
        } 
        else
            removeAttributes(promptStartOffset);        
    }
    

    /**
     * Runs after each output insert. It cleans up special chars, trims old lines, then recolors
     * the input line. Trimming only starts once the excess passes a tenth of sMaxLines. With a cap
     * of 5000, 5600 lines drop the first 600, while 5400 lines are left alone.
     */
    private void updateAndAdjustSize (CWContent content, int offset, int len, boolean isError) throws BadLocationException
    {
        // Get the id's and add the attributes
        //_______________________________________________________________
        //  Hack Alert: Look for "^H", "^M" and <a href> tags for now...
        fixSpecialCharacters(content, offset, len, isError);
        
        // If there are more than sMaxLines lines remove the excess from the front
        Element rootElement = getDefaultRootElement();
        
        // Only trim once the excess is more than a tenth of sMaxLines
        int eleStartRem = 0;
        if (rootElement.getElementCount() > sMaxLines) 
        {
            eleStartRem = rootElement.getElementCount() - sMaxLines;
            if ( (sMaxLines / 10) < eleStartRem  ) 
                integralRemoveFromFront(content, rootElement, eleStartRem);
        }

        // Color the inserted section        
        syntaxUpdate();
    }
    
    
    /**
     * GapContent with a package-level insert straight from a char array, with no String involved,
     * plus direct access to replace.
     */
    static class CWContent extends GapContent 
    {
        void insertChars(int offset, char[] cbuf, int cpLen) throws BadLocationException 
        {
            // Content length counts the trailing newline every Swing document keeps. So an offset
            // equal to the document length is accepted, while one at or past the content length is
            // rejected.
            if (offset >= length()) 
            {
                throw new BadLocationException("Invalid insert", length());
            }    
            replace(offset, 0, cbuf, cpLen);
        }


        /**
         * Exposes GapContent's protected replace. Callers pass zero for cpLen with a null or empty
         * array when they only remove chars.
         */
        void replace(int offset, int length, char[] cbuf, int cpLen) 
        {
            super.replace(offset, length, cbuf, cpLen);
        }
    }


	//===============================
	//    FIND AND FINDNEXT
	//===============================
    
    void resetFindPos() 
    {
        // Clears the stored find position.
        fFindPos = -1;
    }


    /**
     * Makes the next incremental search record a new start position and forget any earlier wrap.
     */
    void resetIncrementalSearch() 
    {
        fFirstInc = true;
        fWrapped = false;
    }


    /**
     * Find-dialog search. Flag bits are 1 match case, 2 wrap around, 4 whole word and 8 reverse. A
     * forward search starts at the selection end, a reverse one just before the selection start.
     * Hits that are not whole words are skipped by continuing past them. If nothing is found and
     * wrapping is allowed, the search restarts once from the far end, and beep marks that a wrap
     * happened. A hit is selected, with a beep after a wrap; a miss only beeps.
     */
    boolean findString(String searchString, int searchFlags) 
    {       
        int searchPos = -1;
        boolean beep = false;
        boolean reverse = ((searchFlags & 8)!=0);
        boolean wrapAround = ((searchFlags & 2)!=0);
        boolean word = ((searchFlags & 4)!=0);
        int selStart = XCmdWndView.getInstance().getSelectionStart();
        int startPos = selStart;
        int selEnd = XCmdWndView.getInstance().getSelectionEnd();
        boolean selection = (selStart != selEnd);

        if (reverse && selection) 
            startPos = selStart - 1;
        else if (selection)
            startPos = selEnd;

        while (true) 
        {
            if (!reverse)
                searchPos = findStringInContent(searchString, startPos, (searchFlags & 1)!=0);
            else // backward selStart = selEnd = selStart or selStart less
                searchPos = findStringInContentBackwards(searchString, startPos, (searchFlags & 1)!=0);

            if (word && searchPos != -1 && !isWholeWord(searchPos, searchString.length()))
            {
                // startPos will be changed according to direction, only if word is set
                if (reverse)
                    startPos = searchPos - 1;
                else 
                    startPos = searchPos + searchString.length();
                continue;
            }

            if (searchPos >= 0)
            {
                // After a wrap, a hit at or past the original selection is rejected, so the
                // wrapped pass does not go back over text the first pass already covered.
                if (beep && ((!reverse && searchPos >= selStart) || ( reverse && searchPos < selEnd) ))
                    searchPos = -1;
                    
                if (!wrapAround && searchPos>=sCWDoc.getLength())
                    searchPos = -1;
                break;
            }

            // Not found: wrap around once
            if (!wrapAround || beep)
                break;

            // Wrapping restarts from the opposite end in the search's own direction.
            if (reverse)
                startPos = sCWDoc.getLength() - 1;
            else
                startPos = 0;
            beep = true;
        }
        
        if ( searchPos != -1 ) 
        { 
            // A reverse hit is selected by setting the caret dot at the match end and moving it to
            // the start, which leaves the caret at the start of the match.
            if (reverse) 
            {
                XCmdWndView.getInstance().getCaret().setDot(searchPos + searchString.length()); 
                XCmdWndView.getInstance().getCaret().moveDot(searchPos);
            }
            
            else 
            {
                XCmdWndView.getInstance().setSelectionStart(searchPos);
                XCmdWndView.getInstance().setSelectionEnd(searchPos + searchString.length());
            }

            if (beep)
                Toolkit.getDefaultToolkit().beep();
            return true;
        }
        else Toolkit.getDefaultToolkit().beep();

        return false;
    }


    // Bruteforce search text in segment
    public int findStringInContent(String searchName, int startFrom, boolean matchCase) 
    {
        if ( searchName.length() == 0)  // Don't allow search for empty string
            return -1; 

        CWContent sCont = (CWContent)getContent();
        Segment scratch = new Segment();
        try 
        {
            sCont.getChars(0, sCont.length(), scratch);
        } 
        catch (BadLocationException blocexcp) 
        {
            Log.logException(blocexcp);
        }
        
        // Don't use CharBuffer cbuf, since it is changed in place by getChars of content.
        java.nio.CharBuffer cbuf = java.nio.CharBuffer.wrap(scratch.array);
        
        if (startFrom < 0 || startFrom > (cbuf.length()-1))
            return -1;

        int searchLen = searchName.length();
        int indCount = 0;
        int currInd = startFrom;
        int cbufLen = cbuf.length();

        boolean searchComplete = false;
        while (!searchComplete) 
        {
            char currSC = searchName.charAt(indCount);
            // The index moves forward after every comparison, so on a full match it sits one past
            // the match and the match starts searchLen back.
            char currCBC = cbuf.charAt(currInd++);

            if (!matchCase) 
            {
                currSC = Character.toLowerCase(currSC);
                currCBC = Character.toLowerCase(currCBC);
            }

            if (currCBC == currSC) 
            {
                indCount++;
            } 
            else if (currCBC != '\r') 
            {
                if (indCount > 0)
                    currInd = currInd - indCount;
                indCount = 0;
            }
            
            if (indCount >= searchLen)
                searchComplete = true;
            
            if (!(indCount < searchLen) || !(currInd < cbufLen)) 
            {
                // getOut.. one of starting or ending str matches
                break;            
            }
        }
            
        if (indCount >= searchLen) 
        {
            return (currInd - searchLen);
        }
        
        return -1;
    }

    
    /**
     * Mirror of findStringInContent. It compares from the last pattern char leftwards, starting at
     * startSearchFrom, and resumes just left of a failed partial match. A full match leaves the
     * index one before the match start, hence the +1 on return.
     */
    public int findStringInContentBackwards(String searchString, int startSearchFrom, boolean matchCase) 
    {
        if ( searchString.length() == 0)  // Don't allow search for empty string
            return -1; 

        CWContent sCont = (CWContent)getContent();
        Segment scratch = new Segment();
        try 
        {
            sCont.getChars(0, sCont.length(), scratch);
        } 
        catch (BadLocationException blocexcp) 
        {
            Log.logException(blocexcp);
        }
        
        // Don't use CharBuffer cbuf, since it is changed in place by getChars of content.
        java.nio.CharBuffer cbuf = java.nio.CharBuffer.wrap(scratch.array);
        
        if (startSearchFrom < 0 || startSearchFrom > cbuf.length())
            return -1;

        int searchLen = searchString.length();
        if ( searchLen == 0 )
            return -1;

        int indCount = searchLen - 1;
        int currInd = startSearchFrom;
        int cbufLen = cbuf.length();

        boolean searchComplete = false;
        while (!searchComplete) 
        {
            char ssChar = searchString.charAt(indCount);
            char cbChar = cbuf.charAt(currInd--);

            if (!matchCase) 
            {
                ssChar = Character.toLowerCase(ssChar);
                cbChar = Character.toLowerCase(cbChar);
            }

            if (cbChar == ssChar) 
            {
              indCount--;
            } 
            else if (cbChar != '\r') 
            {
                //reset...
                if (indCount < searchLen)
                    currInd = currInd + (searchLen - indCount) -1;
                indCount = searchLen - 1;
            }
            
            if (indCount < 0)
                searchComplete = true;
            
            if (!(indCount >= 0) || !(currInd >= 0)) 
            {
                // getOut..
                break;                
            }
        }
            
        if (indCount < 0)
            return (currInd + 1);
        
        return -1;

    }


    /**
     * A match counts as a whole word when its first and last chars are word chars (letters, digits
     * or underscore) and the chars just outside it are not. Buffer edges count as boundaries. For
     * example, "ab" in "x ab_" fails because '_' follows it.
     */
    private boolean isWholeWord(int start, int len) 
    {
        // check around: depends on alphabets defined in segment
        CWContent sCont = (CWContent)getContent();
        Segment scratch = new Segment();
        try 
        {
            sCont.getChars(0, sCont.length(), scratch);
        } 
        catch (BadLocationException blocexcp) 
        {
            Log.logException(blocexcp);
        }
        
        // Don't use CharBuffer cbuf, since it is changed in place by getChars of content.
        java.nio.CharBuffer cb = java.nio.CharBuffer.wrap(scratch.array);
        
        if (start > 0) 
        {
            char ch = cb.charAt(start-1);
            if (Character.isLetterOrDigit(ch) || ch == '_')
                return false;
        }
        
        char ch = cb.charAt(start);        
        if (!(Character.isLetterOrDigit(ch) || ch == '_'))
            return false;


        ch = cb.charAt(start+len-1);
        if (!(Character.isLetterOrDigit(ch) || ch == '_'))
            return false;

        if ((start + len) < cb.length()) 
        {
            ch = cb.charAt(start+len);
            return !(Character.isLetterOrDigit(ch) || ch == '_');
        }
        return true;
    }


    //================
    // INCREMENTALS
    // ===============
        
    IncSearchData doIncrementalSearch(String searchString, boolean reverse) 
    {
        int searchPos = -1;
        if (searchString == null || (searchString.length() == 0) )
            return new IncSearchData("", false, -1, 0, reverse);
        
        if ( !reverse ) 
        {
            // Reverse search from current and wrap at caret position
            return doIncrementalSearchBackward(searchString);
        }
        
        int selEnd = XCmdWndView.getInstance().getSelectionEnd();
        int selStart = XCmdWndView.getInstance().getSelectionStart();
        boolean selection = (selStart != selEnd);            
        int startFrom = selEnd;
        if (selection) 
            startFrom = selStart;
        
        // The first call after resetIncrementalSearch records where this search began.
        if (this.fFirstInc == true)
            fFirstIncPos = startFrom;
            
        // After a wrap, coming back to the first start restarts at 0 so the next match is found.
        if (this.fWrapped && startFrom == fFirstIncPos)
            startFrom = 0;
            
        boolean matchCase = !searchString.toLowerCase().equals(searchString); // don't ignore case if an uppercase exists

        searchPos = findStringInContent(searchString, startFrom, matchCase);

        // First try from beginning:
        if ((searchPos == -1 && startFrom == sCWDoc.getLength() && !this.fWrapped)) 
        {
            // Wrap around:
            this.fWrapped = true;
            searchPos = findStringInContent(searchString, 0, matchCase);
        }

        // Set the caret if fimd selection
        if (searchPos != -1 ) 
        {
            XCmdWndView.getInstance().setSelectionStart(searchPos);
            XCmdWndView.getInstance().setSelectionEnd(searchPos + searchString.length());
        }
        else 
            Toolkit.getDefaultToolkit().beep();
        
        this.fFirstInc = false;
        return new IncSearchData(searchString, searchPos != -1, searchPos, searchString.length(), reverse);
    }
    
    
    /**
     * Searches backwards from the selection end, so the current match itself can be found again as
     * the query grows. Same case rule as the forward search. When nothing is found from offset 0
     * and no wrap has happened yet, it searches once more from the last char. The match is
     * selected with the caret left at its start.
     */
    public IncSearchData doIncrementalSearchBackward(String searchString) 
    {
        int searchPos = -1;
        int selEnd = XCmdWndView.getInstance().getSelectionEnd();
        int selStart = XCmdWndView.getInstance().getSelectionStart();

        boolean selection = (selStart != selEnd);            
        int startFrom = selStart;
        if (selection) 
            startFrom = selEnd;
        
        if (this.fFirstInc == true) 
            this.fFirstIncPos = startFrom;
        
        if (this.fWrapped) 
        {
            // After a wrap, returning to the first start moves the start one char right so the
            // match there is included again.
            if (startFrom == this.fFirstIncPos)  //ignore the position we've started
                startFrom = this.fFirstIncPos+1;	
        }
        // ignore case if all characters are lowercase
        boolean matchCase = !searchString.toLowerCase().equals(searchString); 

        // 1 Try from current
        searchPos = findStringInContentBackwards(searchString, startFrom, matchCase);

        // 2 First try from beginning:
        if ((searchPos == -1 && startFrom == 0 && !this.fWrapped )) 
        {
            // Wrap around:
            this.fWrapped = true;
            searchPos = findStringInContentBackwards(searchString, sCWDoc.getLength()-1, matchCase);
        }

        // Set the caret if found selection
        if (searchPos != -1 ) 
        {
            XCmdWndView.getInstance().getCaret().setDot(searchPos + searchString.length());
            XCmdWndView.getInstance().getCaret().moveDot(searchPos);
        }
        else 
            Toolkit.getDefaultToolkit().beep();

        this.fFirstInc = false;
         return new IncSearchData(searchString, searchPos != -1, searchPos, searchString.length(), false);
    }


    // Find word first if cursor is at word end. find word end, if cursor is else where.
    // Unlikely to work for hebrew text (bidi) or if cursor is at word end
    // Word delimters not dependent on finddialog.
    void doIncrementalSearchCtrlW() 
    {
        int selStart = XCmdWndView.getInstance().getSelectionStart();
        int pos = selStart;
        int lastPos = pos;

        if (pos == getLength()) 
        {
            Toolkit.getDefaultToolkit().beep();
        } 
        else 
        {
            CWContent sCont = (CWContent)getContent();
            Segment scratch = new Segment();
            try 
            {
                sCont.getChars(0, sCont.length(), scratch);
            } 
            catch (BadLocationException blocexcp) 
            {
                Log.logException(blocexcp);
            }
            
            // Don't use CharBuffer cbuf, since it is changed in place by getChars of content.
            char[] scratchArray = scratch.array;
        
            lastPos = findWordEndRight(pos, scratchArray);

            // A caret right after a word would return its own position, so the search is repeated
            // from one char later.
            if (pos == lastPos)
                lastPos = findWordEndRight(pos+1, scratchArray);
        }

        XCmdWndView.getInstance().setSelectionStart(pos);
        XCmdWndView.getInstance().setSelectionEnd(lastPos);        
    }
    
    
    /**
     * Returns the first index at or after start where a word char is followed by a break char, or
     * the array length if there is none. llit says whether the char just before the current index
     * is a break. Example: in "foo bar" from 0 it returns 3; from 3 it returns 3 at once.
     */
    protected int findWordEndRight(int start, char[] cbuf) 
    {
        boolean llit = false;
        int cbufLen = cbuf.length;

        if (start == 0)
            llit = true;
        else 
        {
            llit = isWordBreakChar(cbuf[start-1]);
        }

        // Find position of the end of the next word
        while (start < cbufLen) 
        {
            final boolean rlit = isWordBreakChar(cbuf[start]);
            if ((!llit) && rlit) 
            {
                return start;
            }
            llit = rlit;
            start += 1;
        }
        return cbufLen;
    }


    /**
     * Letters, digits, underscore and carriage return all count as word chars; everything else is
     * a break.
     */
    protected boolean isWordBreakChar(char c) 
    {
        // Assumes any alphanumeric char (or '_', '\r' ??) is a potential member of a token
        return (!(Character.isLetterOrDigit(c) || c == '_' || c == '\r')); 
    }

    
    /**
     * 32768 chars. Once the buffered output passes this, a flush to the document is scheduled.
     */
    private static final int 	    UPDATE_TIPPING_POINT = 1024 * 32;
    /**
     * Shared output buffer, also used as the monitor for sBpIndex and sBpBufFull in both producers
     * and the flush task.
     */
    private static char[] 	        sBeforePromptBuf	 = new char[UPDATE_TIPPING_POINT + 1024 * 4];
    private static int 	            sBpIndex 		     = 0;
    /**
     * True from the time a flush is posted until it finishes. Producers wait while it is set.
     */
    private static boolean 	        sBpBufFull 		     = false;
    /**
     * Set while output or the prompt is being edited. The listener, insertUpdate and
     * postRemoveUpdate all check it before coloring.
     */
    private static boolean          sBeforePrompt        = false;
    private static int              sPrintRangeStart     = 0;
    private static int              sPrintRangeEnd       = 0;
    private static int              sLastPrintEndPos     = 0;
    private static boolean          sPrintingDone        = false;
    /**
     * Number of lines in the print range, used for the line-number width. startingPrinting sets it
     * to -1 so it is counted again.
     */
    private static int              sPrintLineCount      = 1;
    /**
     * Number shown on the next printed line. It starts at 1 for every print run.
     */
    private static int              sPrintCurrentLine    = 1;
    private int                     fFindPos             = -1;
    private String			        fLastIncString;
    private int				        fLastIncLoc	         = 0;
    private int				        fLastIncLength	     = 0;
    private int				        fWrapCounter;
    /**
     * True until the first incremental search after a reset records fFirstIncPos.
     */
    private boolean			        fFirstInc		     = true;
    private int				        fFirstIncPos	     = -1;
    /**
     * True once an incremental search has wrapped, so it does not wrap a second time.
     */
    private boolean			        fWrapped		     = false;
    private boolean                 fShouldSyntaxColorize = false;
    /**
     * Number of lines kept before front trimming starts. It starts at 5000, setMaxLines changes
     * it, and each out-of-memory error while inserting halves it.
     */
    private static int              sMaxLines            = 5000;
    private static final char[]     sEmpty               = new char[0];
    /**
     * Records found by the latest fixSpecialCharacters scan, applied last to first by
     * removeSpecialCharacters.
     */
    private static Vector           sSpecialCharacters   = null;
    /**
     * HtmlLink records from the same scan, in the order the links appear in the text.
     */
    private static Vector           sHtmlLinkObject      = null;
    /**
     * Token id for link text in coloring and printing.
     */
    private static final String     LINK_ID              = ColorPrefs.HTML_CATEGORIES[0];
    /**
     * Token id for error output.
     */
    private static final String     ERROR_ID             = ColorPrefs.M_CATEGORIES[5];
    private Position                fEndTextPosition = null;
    /**
     * Start of an opening anchor tag whose closing tag has not arrived yet, or -1. It shifts with
     * removals ahead of it and is cleared by clear and by front trims that cover it.
     */
    private int                     fHyperlinkPos = -1;
    // Private Statics:    
    private static Content          sContent = new CWContent();
    /**
     * Static fields start up in the order they appear, so sContent and every buffer and flag above
     * already exist when this instance is built.
     */
    private static final CmdWinDocument sCWDoc = new CmdWinDocument(sContent);
}
