/*
 * Implements command-window tab completion as one shared text action. A Tab press reads the text
 * between the end of the prompt and the caret and finds where the current word starts. It passes
 * that text to sMatlab through TabAllHandler, and the result returns to the event queue as
 * CompleteUI. CompleteUI inserts any common text from CWTabContext and, for several matches, shows
 * fJList in a popup on the frame's layered pane, where caret, document, focus and component
 * listeners narrow the selection or dismiss it through cleanup(). Choosing an entry sends its
 * index through TabIndexHandler, and ReceivedFormedCompletion writes the formed completion into
 * the document. fWaitingForCompletions and the scroll pane's visibility together mark which stage
 * is active.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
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
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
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
 * Per-request state lives in instance fields shared by the action, its listeners and the Runnable
 * inner classes; one instance is kept in sCWTabAction and returned by getInstance.
 */
class CWTabAction extends TextAction
    implements MLExecutionListener
{
    /**
     * Icon drawn beside every list entry by ImgStringCellRenderer; findInList sets it to null when
     * CWTabContext reports a negative match count.
     */
    public ImageIcon fFuncImage     = null;

    /**
     * Entries shown in the popup, either the array from mtFindAllTabCompletions or sNOCOMPLETES;
     * findIndexInList and maybeFixUpTokenBoundary index into it, so it must hold at least one
     * entry when they run.
     */
    private String[] fData           = null;
    /**
     * Formed completion text, written by TabIndexHandler and inserted by ReceivedFormedCompletion.
     */
    private String   fCompletion     = null;
    private CWJList  fJList          = new CWJList();

    /**
     * Popup container whose visibility is what isActiveList tests, so showing or hiding it
     * switches Tab and Enter between starting a request and accepting a selection.
     */
    private MyScrollPane fScrollPane = new MyScrollPane(fJList);
    /**
     * View and document of the last Tab press, set in actionPerformed and read later by cleanup
     * and the Runnable classes, which run without the event.
     */
    private XCmdWndView fCWView      = null;
    private CmdWinDocument fCWDoc    = null;
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources." +
                                 "RES_CmdWin");


    /**
     * Caret offset at the Tab press, moved to the insert point if it was at or before the prompt;
     * the popup is anchored here and the formed completion replaces text from here to the caret.
     */
    private int fStartOffset = -1;
    /**
     * Document offset where the word being completed begins; findInList matches the text from here
     * to the caret against fData.
     */
    private int fWordOffset = -1;
    /**
     * Built once in the constructor and attached or detached per request, so the same objects can
     * later be removed by identity.
     */
    private CaretListener fParentCaretListener = null;
    private DocumentListener fDocListener = null;
    private MouseListener fJListMouseListener = null;

    private TabAllHandler fTabAllHandler = new TabAllHandler();
    private TabIndexHandler fTabIndexHandler = new TabIndexHandler();

    /**
     * The whole text from the end of the prompt to the caret, not just the word, as sent to
     * MATLAB.
     */
    private String fMatcher = null;
    /**
     * Set from MLExecutionEvent.isAwaitingInput in stateChanged; while true, a Tab is ignored and
     * pending results are dropped.
     */
    private boolean fInInput = false;
    /**
     * Set by fDocListener on each edit, true when it lands at or before the prompt; such an edit
     * cancels the request.
     */
    private boolean fWriteBeforePrompt = false;
    /**
     * True from the start of a request until cleanup; isActive reports it, and CompleteUI and
     * ReceivedFormedCompletion only clean up when it is false.
     */
    private boolean fWaitingForCompletions = false;

    private static MatlabMCR sMatlab = CmdWinMLIF.getMatlab();

    /**
     * The single instance returned by getInstance.
     */
    private static CWTabAction sCWTabAction = new CWTabAction();
    private ComponentAdapter fComponentAdapter = null;
    private ListSelectionListener        fLSL     = null;
    private FocusListener fFocusListener = null;
    /**
     * Layered pane the popup was last added to; CompleteUI compares against it so the pane is only
     * re-added when the frame changes.
     */
    private JLayeredPane fLastLP         = null;
    /**
     * One-element array reused as fData for the no-completion message; its entry is loaded from
     * the resource bundle on first use.
     */
    private static String[] sNOCOMPLETES = {null};

    /**
     * Resume point for findIndexInList: when the caret advances by exactly one character, the scan
     * starts at the last matched index instead of 0. cleanup resets both values.
     */
    private int fLastStartIndex = 0;
    private int fLastDot = 0;

    /**
     * Sentinel results of findIndexInList, negative so they cannot be mistaken for a list index.
     */
    private static final int NOSELECTION = -1;
    private static final int CLEANUP = -2;

    /**
     * Builds the popup once: tooltip colours, single selection, a 4-pixel inner border in the
     * background colour and a 2-pixel black outer border, hidden until CompleteUI shows it.
     */
    CWTabAction()
    {
        super("insert-tab");

        fJList.setBackground(UIManager.getColor("ToolTip.background"));
        fJList.setForeground(UIManager.getColor("ToolTip.foreground"));
        fJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        Border emptyBorder =
            BorderFactory.createLineBorder(fJList.getBackground(),
                                           4);

        Border etchedBorder =
            BorderFactory.createLineBorder(Color.black,
                                           2);

        fJList.setCellRenderer (new ImgStringCellRenderer ());

        fScrollPane.setBorder(etchedBorder);
        fScrollPane.setViewportBorder(emptyBorder);
        fScrollPane.setVisible(false);

        // Attached by CompleteUI and removed by cleanup; each caret move refilters the list, or
        // dismisses the no-completion message.
        fParentCaretListener = new CaretListener(){
                public void caretUpdate(CaretEvent aCaretEvent)
                {
                    if (isActiveList())
                    {
                        if (CWTabContext.getNumMatches() < 0)
                        {
                            cleanup();
                        }
                        else
                        {
                            findInList(aCaretEvent.getDot());
                        }
                    }
                    else if (fWaitingForCompletions)
                    {
                        // The context has changed outside of the popup list.
                        // Time for new tab completion.
                        cleanup();
                    }
                }
            };

        // Attached for one request; the offset test reassigns fWriteBeforePrompt, so an edit after
        // the prompt clears the flag, while one at or before it schedules cleanup on a later event
        // so queued input runs first.
        fDocListener = new DocumentListener(){
                public void insertUpdate(DocumentEvent aDocumentEvent)
                {
                    fWriteBeforePrompt = fCWDoc.isInOrBeforeThePrompt(aDocumentEvent.getOffset());
                    if (fWriteBeforePrompt)
                    {
                        // When too much input occurs, we want
                        // to leave things clean. So let pending
                        // input flow through the system.
                        EventQueue.invokeLater(new Runnable(){
                                                    public void run()
                                                    {
                                                        cleanup();
                                                    }
                                                });
                    }
                }

                // Removals and attribute changes are handled exactly like insertions.
                public void removeUpdate(DocumentEvent aDocumentEvent)
                {
                    insertUpdate(aDocumentEvent);
                }

                public void changedUpdate(DocumentEvent anEvent)
                {
                    insertUpdate(anEvent);
                }
            };

        fJListMouseListener = new JListMouseListener();
    }

    /**
     * With the preference off, Tab falls back to the editor kit's default insert-tab; with a popup
     * showing it accepts the selection; otherwise it starts a new request.
     */
    public void actionPerformed(ActionEvent aActionEvent)
    {
        if (!CmdWinPrefs.isTabCompleting())
        {
            // Do the tab another way.
            CmdWinEditorKit.getDefaultActionByName("insert-tab").actionPerformed(aActionEvent);
            return;
        }

        if (isActiveList())
        {
            processCompletionSelection();
        }
        else
        {
            fCWView = (XCmdWndView) getTextComponent( aActionEvent );
            fCWDoc = (CmdWinDocument) fCWView.getDocument();
            if (fInInput || fWaitingForCompletions)
            {
                // Ignore the tab while awaiting input or completions
                return;
            }
            // Offsets come from the XCaret's insert dot, so any other caret type gets the
            // no-completion message.
            if (!(fCWView.getCaret() instanceof XCaret))
            {
                setNoCompletionMsg();
                return;
            }
            XCaret caret = (XCaret) fCWView.getCaret();
            fStartOffset = caret.getDot();

            //if the offset is before the prompt, set the caret
            //dot to the insert dot and set the startoffset
            //to the insert dot
            if (fCWDoc.isInOrBeforeThePrompt(fStartOffset))
            {
                caret.setDot(caret.getInsertDot());
                fStartOffset = caret.getInsertDot();
            }
            Segment strSeg = new Segment();
            // The segment spans the prompt end to the caret; e.g. a prompt ending at 100 and a
            // caret at 107 give 7 characters.
            int promptOff = fCWDoc.getAfterThePrompt();

            try
            {
                fCWDoc.getText(promptOff,
                               fStartOffset - promptOff,
                               strSeg);
            }
            catch (BadLocationException ble)
            {
                Log.logException(ble);
                return;
            }

            if (CmdWinEditorKit.isWhitespace(strSeg))
            {
                // Nothing to complete
                fWaitingForCompletions = true;
                // setNoCompletionMsg runs CompleteUI in place, which cleans up at once unless
                // fWaitingForCompletions was set just before.
                setNoCompletionMsg();
                return;
            }

            // Index of the caret inside the segment's backing array, whose begin index need not be
            // zero; e.g. begin 40 with 7 characters gives 47.
            int caretSED = strSeg.getBeginIndex() +
                           (fStartOffset - promptOff);

            int start = getWordStart(strSeg, caretSED);
            if (start == -1)
            {
                Log.printLn("Unable to find value for offset to "
                            + "whole word in tab completion");
                return;
            }

            // Converts the array index back to a document offset: caret 107, caretSED 47 and word
            // start 44 give fWordOffset 104.
            fWordOffset = fStartOffset - (caretSED - start);
            fMatcher = strSeg.toString();
            fWaitingForCompletions = true;

            // Listened to only until cleanup, so an edit before the prompt during the wait cancels
            // the request.
            fCWDoc.addDocumentListener(fDocListener);

            // Either flag cancels the request instead of queuing the MATLAB call.
            if (!fWriteBeforePrompt && !fInInput)
            {
                // Fetch the completions once MATLAB is ready;
                // the handler posts the UI update back to the event queue.
                sMatlab.whenMatlabReady(fTabAllHandler);
            }
            else
            {
                // Cancel this attempt ASAP.
                cleanup();
            }
        }
    }

    /**
     * Returns to the idle state: clears the waiting flag and the list resume point, hides the
     * popup if it shows, and detaches the caret and document listeners. It reads fCWView and
     * fCWDoc, so it relies on a Tab having set them.
     */
    private void cleanup()
    {
        fWaitingForCompletions = false;

        fLastDot = 0;
        fLastStartIndex = 0;

        if (isActiveList())
        {
            removePopup();
        }

        fCWView.removeCaretListener(fParentCaretListener);
        fCWDoc.removeDocumentListener(fDocListener);
        fWriteBeforePrompt = false;
    }

    /**
     * Enter acts only on a showing list; otherwise this does nothing.
     */
    void enter(ActionEvent aActionEvent)
    {
        if (isActiveList())
        {
            processCompletionSelection();
        }
    }

    /**
     * Cancels a pending request as well as a showing popup.
     */
    void escape(ActionEvent aActionEvent)
    {
        if (isActive() || isActiveList())
        {
            cleanup();
        }
    }

    /**
     * Case-insensitive prefix search over fData returning the first matching index. When the caret
     * moved exactly one character right since the last call, the scan resumes at the last match
     * rather than 0, so earlier entries are not rechecked.
     */
    private int findIndexInList(String aWord, int aDot)
    {
        int curIndex = 0;

        if (aDot == fLastDot + 1)
        {
            curIndex = fLastStartIndex;
        }

        fLastDot = aDot;

        String lWord = aWord.toUpperCase();

        for (int i = curIndex; i < fData.length; i++)
        {
            if (fData[i].toUpperCase().startsWith(lWord))
            {
                fLastStartIndex = i;
                return i;
            }
        }

        // Reached only when nothing matched. If the last character is a space, '(' or '.', and the
        // text before it equals the last matched entry, the word is complete: last match PLOT with
        // word 'plot(' gives CLEANUP, while 'plox' gives NOSELECTION.
        int length = lWord.length();
        char lastC = lWord.charAt(length - 1);

        if ((lastC == ' '  ||
             lastC == '('  ||
             lastC == '.') &&
            fData[fLastStartIndex].toUpperCase().equals(lWord.substring(0, length - 1)))
        {
             // e.g. strcmp(x(,:)). cleanup
            return CLEANUP;
        }

        return NOSELECTION;
    }

    /**
     * Runs on each caret move and once when the popup opens; reads the text from fWordOffset to
     * aDot and selects the first entry it prefixes.
     */
    private void findInList(int aDot)
    {
        // A caret left of fStartOffset means the caret has left the word being completed.
        if (aDot < fStartOffset)
        {
            // User calmly moves away
            cleanup();
            return;
        }
        else if (CWTabContext.getNumMatches() < 0)
        {
            // Lets not slow things down for this case
            fFuncImage = null;
            return;
        }

        Segment seg = new Segment();
        try
        {
            fCWDoc.getText(fWordOffset,
                           aDot - fWordOffset,
                           seg);
        }
        catch(BadLocationException x)
        {
            Log.logException(x);
            cleanup();
            return;
        }

        int index=0;
        String word = seg.toString();

        // Surprising things can happen
        // with a bad match
        try
        {
            index = findIndexInList(word, aDot);
        }
        catch (Exception x)
        {
            Log.logException(x);
            cleanup();
            return;
        }

        // The three outcomes clear the selection, dismiss the popup, or select the entry and
        // scroll it into view.
        if (index == NOSELECTION)
        {
            fJList.clearSelection();
        }
        else if (index == CLEANUP)
        {
            cleanup();
        }
        else
        {
            fJList.setSelectedIndex(index);
            fJList.ensureIndexIsVisible(index);
        }
    }

    /**
     * Moves fWordOffset right one character at a time until the text from there to aOffset is a
     * case-insensitive prefix of the first entry, or until it reaches aOffset. E.g. with 'x=pl'
     * and first entry 'plot', it stops after two steps at 'pl'. A BadLocationException is logged
     * and the loop still advances.
     */
    private void maybeFixUpTokenBoundary(int aOffset)
    {
        while (aOffset != fWordOffset)
        {
            try
            {
                Segment s = new Segment();
                fCWDoc.getText(fWordOffset,
                               aOffset - fWordOffset, s);
                if (fData[0].toUpperCase().startsWith(s.toString().toUpperCase()))
                {
                    return;
                }
            }
            catch(BadLocationException x)
            {
                Log.logException(x);
            }
            fWordOffset++;
        }
    }

    static CWTabAction getInstance()
    {
        return sCWTabAction;
    }

    /**
     * True from a request's start until cleanup, even while no popup is shown.
     */
    boolean isActive()
    {
        return fWaitingForCompletions;
    }

    /**
     * True only while the popup is on screen.
     */
    boolean isActiveList()
    {
        return fScrollPane != null && fScrollPane.isVisible();
    }

    /**
     * Scans backward from aIndex for the nearest quote, '(', space, file separator, '!' or '~' and
     * returns the index just after it, or the segment's begin index if none is found. 65535 is
     * CharacterIterator.DONE. E.g. 'disp(ab' with begin 0 and index 7 stops at '(' at 4 and
     * returns 5.
     */
    static int getWordStart(Segment aSegment, int aIndex)
    {
        int start = -1;
        aSegment.setIndex(aIndex);
        int c = 65535;
        while ((c = aSegment.previous()) != 65535)
        {
            if (c == '\''                ||
                c == '('                 ||
                c == ' '                 ||
                c == File.separatorChar ||
                c == '!'                 ||
                c == '~')
            {

                start = aSegment.getIndex() + 1;
                break;
            }
        }
        if (c == 65535)
        {
            start = aSegment.getBeginIndex();
        }

        return start;
    }

    /**
     * Forwards an editor action name to the list, which turns it into a key press.
     */
    void navigate(String aNavigationString)
    {
        fJList.navigate(aNavigationString);
    }

    /**
     * Accepts the selected entry: hides the popup and queues TabIndexHandler with the selected
     * index; ReceivedFormedCompletion then applies the result. With no selection, an edit before
     * the prompt or awaited input, it cancels instead.
     */
    private void processCompletionSelection()
    {
        if (fWriteBeforePrompt || fInInput)
        {
            cleanup();
            return;
        }

        if (fJList.isSelectionEmpty())
        {
            cleanup();
            return;
        }
        else if (CWTabContext.getNumMatches() < 0)
        {
            // Shouldn't get here,
            // but let's not be too fragile.
            cleanup();
            return;
        }
        else if (CWTabContext.getNumMatches() > 1)
        {
            // We are processing a user
            // selection, so a select index
            // should be present.
            int selectionIndex =
                fJList.getSelectedIndex();
            Assert._assert(selectionIndex != -1);
            Assert._assert(fCWView != null);

            // The popup is hidden first, but fWaitingForCompletions stays true so
            // ReceivedFormedCompletion still applies the result.
            removePopup();

            // The handler object is reused, so its index is set just before it is queued.
            fTabIndexHandler.setIndex(selectionIndex);
            sMatlab.whenMatlabReady(fTabIndexHandler);
        }
    }

    /**
     * Undoes what CompleteUI attached: hides the pane, removes the mouse, component, focus and
     * selection listeners, and returns focus to the view. The caret listener stays until cleanup,
     * so a caret move while a formed completion is awaited cancels it.
     */
    private void removePopup()
    {
        if (fScrollPane != null)
        {
            fScrollPane.setVisible(false);
        }

        fJList.removeMouseListener(fJListMouseListener);

        JComponent parentScroll = fCWView.getScrollPane();
        fCWView.removeComponentListener(fComponentAdapter);
        parentScroll.removeComponentListener(fComponentAdapter);

        fCWView.removeFocusListener(fFocusListener);

        fJList.removeListSelectionListener(fLSL);

        fCWView.requestFocusInWindow();
    }

    /**
     * Records whether MATLAB is waiting for input; the tab code reads this flag rather than the
     * event.
     */
    public void stateChanged(ChangeEvent anEvent)
    {
        fInInput = ((MLExecutionEvent) anEvent).isAwaitingInput();
    }

    /**
     * Shows the localized message as the only entry. The -1 count makes CompleteUI show it without
     * inserting text and stop waiting, and makes the caret and mouse listeners dismiss it on the
     * next caret move or press. CompleteUI runs in place rather than being queued.
     */
    private void setNoCompletionMsg()
    {
        if (sNOCOMPLETES[0] == null)
        {
            sNOCOMPLETES[0] = sRes.getString("cwtc.nocompletes");
        }
        fData = sNOCOMPLETES;
        CWTabContext.setNumberOfMatches(-1);
        CWTabContext.setFoundCompletion(null);
        new CompleteUI().run();
    }

    /**
     * Handed to sMatlab.whenMatlabReady; stores the matches for fMatcher in fData and posts
     * CompleteUI back to the event queue. After a failure cleanup has already cleared the flag, so
     * the posted CompleteUI only cleans up again.
     */
    private class TabAllHandler implements Runnable
    {
        public void run()
        {
            try
            {
                fData = sMatlab.mtFindAllTabCompletions(fMatcher);
            }
            catch (Exception e)
            {
                // .. better to be safe than nothing at all
                Log.logException(e);
                cleanup();
            }

            EventQueue.invokeLater(new CompleteUI());
        }
    }

    /**
     * Handed to sMatlab.whenMatlabReady with the chosen index; after a failure cleanup clears the
     * flag, so ReceivedFormedCompletion inserts nothing.
     */
    private class TabIndexHandler implements Runnable
    {
        private int fIndex;

        public void run()
        {
            try
            {
                fCompletion = sMatlab.mtFormTabCompletion(fIndex);
            }
            catch (Exception e)
            {
                // .. better to be safe than nothing at all
                 Log.logException(e);
                 cleanup();
            }

            EventQueue.invokeLater(new ReceivedFormedCompletion());
        }

        void setIndex(int aIndex)
        {
            fIndex = aIndex;
        }
    }

    /**
     * Runs on the event queue and takes the match count and common text from CWTabContext; fData
     * supplies only the list entries.
     */
    class CompleteUI implements Runnable
    {
        public void run()
        {
            // Entry points:
            // (1) No more choices available in this context -> cleanup
            // (2) Only one choice available -> insert it
            // (3) Many choices available -> display and insert what you can

            if (!fWaitingForCompletions)
            {
                cleanup();
                return;
            }

            if (fWriteBeforePrompt || fInInput)
            {
                cleanup();
                return;
            }

            int numMatches = CWTabContext.getNumMatches();
            // Any count other than -1 takes the insertion path; -1 skips straight to showing the
            // message.
            if (numMatches != -1)
            {
                if (numMatches == 0)
                {
                    setNoCompletionMsg();
                    return;
                }
                String caCompletion = CWTabContext.getFoundString();

                // Inserted at the current caret, which lies after the prompt, so the document
                // listener clears rather than sets fWriteBeforePrompt and the request continues.
                if (caCompletion != null && caCompletion.length() != 0)
                {
                    int offset = fCWView.getCaret().getDot();
                    try
                    {
                        fCWDoc.insertString(offset, caCompletion, null);
                    }
                    catch(Exception ex)
                    {
                        // This might be a good place to tell them about
                        // the problem.
                        cleanup();
                        return;
                    }
                }

                // A single match is finished once inserted, so no popup is shown.
                if (numMatches == 1)
                {
                    cleanup();
                    return;
                }
                if (fData == null)
                {
                    cleanup();
                    setNoCompletionMsg();
                    return;
                }
            }
            else
            {
                // Showing the no-completion message; nothing more to wait for
                fWaitingForCompletions = false;
            }

            // The same list and pane are reused across requests, so font and data are refreshed on
            // every show.
            fJList.setFont(fCWView.getFont());
            fJList.setListData(fData);
            fScrollPane.getViewport().setView(fJList);
            Rectangle caretRect = null;

            try
            {
                // Anchored at the caret position of the Tab press, not after the inserted text.
                caretRect = fCWView.modelToView(fStartOffset);
            }
            catch(BadLocationException e)
            {
                cleanup();
                return;
            }

            Container frame = SwingUtilities.getAncestorOfClass(JFrame.class, fCWView);
            if (frame == null)
            {
                Log.printLn("CWTabAction: Can't find JFrame ancestor for tab complete");
                return;
            }

            JLayeredPane lp = ((JFrame)frame).getLayeredPane();
            // The pane goes into the frame's POPUP_LAYER only when the layered pane differs from
            // last time; later requests just show or hide it.
            if (lp != fLastLP)
            {
                fLastLP = lp;
                if (fLastLP != null)
                {
                    lp.remove(fScrollPane);
                }

                Integer popupLayer = JLayeredPane.POPUP_LAYER;
                lp.setLayer(fScrollPane, popupLayer.intValue(), 0);
                lp.add(fScrollPane);
            }

            Dimension prefSize = fScrollPane.getPreferredSize();
            Dimension size = lp.getSize();

            Rectangle frameCaret =
                SwingUtilities.convertRectangle(fCWView, caretRect, lp);

            Point scrollPaneOrigin = new Point();
            // Above the caret when it is in the lower half of the layered pane, otherwise below;
            // flush with the right edge if it would overflow, otherwise just right of the caret.
            // E.g. pane 800x600, caret (700,400) size 2x15, popup 200x150: y is 250 and x is 600.
            if (frameCaret.y > size.height / 2)
            {
                scrollPaneOrigin.y = frameCaret.y - prefSize.height;
            }
            else
            {
                scrollPaneOrigin.y = frameCaret.y + frameCaret.height;
            }
            if (frameCaret.x + prefSize.width > size.width)
            {
                scrollPaneOrigin.x = size.width - prefSize.width;
            }
            else
            {
                scrollPaneOrigin.x = frameCaret.x + frameCaret.width;
            }

            fScrollPane.setBounds(scrollPaneOrigin.x,
                                  scrollPaneOrigin.y,
                                  prefSize.width,
                                  prefSize.height);

            fScrollPane.setVisible(true);

            // Need to adjust the display so match is visible
            if (numMatches > 1)
            {
                // The word start is shifted until its text prefixes the first entry, then the
                // entry matching the typed word is selected.
                maybeFixUpTokenBoundary(fStartOffset);
                findInList(fStartOffset);
            }
            else
            {
                // Keep the no-completion message from being selected
                if (fLSL == null)
                {
                    // Created once and attached on each message display; removePopup detaches it.
                    fLSL = new ListSelectionListener()
                    {
                        public void valueChanged(ListSelectionEvent aEvent)
                        {
                            fJList.clearSelection();
                        }
                    };
                }
                fJList.addListSelectionListener(fLSL);
            }

            // Moving, resizing or hiding the view or its scroll pane dismisses the popup, whose
            // bounds were computed from the caret at show time.
            if (fComponentAdapter == null)
            {
                fComponentAdapter = new ComponentAdapter()
                {
                    public void componentResized(ComponentEvent aComponentEvent)
                    {
                        cleanup();
                    }

                    public void componentMoved(ComponentEvent aComponentEvent)
                    {
                        cleanup();
                    }

                    public void componentHidden(ComponentEvent aComponentEvent)
                    {
                        cleanup();
                    }
                };
            }

            if (fFocusListener == null)
            {
                fFocusListener = new FocusListener()
                {
                    public void focusGained(FocusEvent aEvent) {}
                    public void focusLost(FocusEvent aEvent)
                    {
                        // Don't cleanup() when we want to catch focus
                        // events in the popup.
                        if (aEvent.getOppositeComponent() != fJList)
                        {
                            cleanup();
                        }
                    }
                };
            }

            JComponent parentScroll = fCWView.getScrollPane();

            // Caret tracking starts only here, after the common text has been inserted, so that
            // insertion does not trigger refiltering.
            fCWView.addCaretListener(fParentCaretListener);

            fCWView.addComponentListener(fComponentAdapter);
            parentScroll.addComponentListener(fComponentAdapter);

            fJList.addMouseListener(fJListMouseListener);

            // Keep focus in the command window
            fCWView.requestFocusInWindow();

            fCWView.addFocusListener(fFocusListener);
        }
    }

    /**
     * Removes any text from fStartOffset to the caret and inserts fCompletion at fStartOffset;
     * e.g. start 104 and caret 106 remove two characters first. Both document edits are after the
     * prompt, so the listener does not cancel, and cleanup runs on every path.
     */
    class ReceivedFormedCompletion implements Runnable
    {
        public void run()
        {
            if (fWaitingForCompletions)
            {
                int current = fCWView.getCaret().getDot();

                try
                {
                    if (fStartOffset < current)
                    {
                        fCWDoc.remove(fStartOffset,
                                      current - fStartOffset);
                    }
                    fCWDoc.insertString(fStartOffset, fCompletion, null);
                }
                catch (Exception e)
                {
                    Log.logException(e);
                    cleanup();
                    return;

                }
            }

            cleanup();
        }
    }

    /**
     * Attached while the popup shows: a double click accepts the selection, a press on the message
     * dismisses it, and a release hands focus back to the view so typing continues there.
     */
    private class JListMouseListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent aMouseEvent)
        {
            if (aMouseEvent.getClickCount() > 1)
            {
                processCompletionSelection();
            }
        }

        public void mousePressed(MouseEvent aMouseEvent)
        {
            // Clicking the no-completion message dismisses it.
            if (CWTabContext.getNumMatches() < 0)
            {
                cleanup();
            }
        }

        public void mouseReleased(MouseEvent aMouseEvent)
        {
            // Return focus to the command window.
            fCWView.requestFocusInWindow();
        }
    }

    /**
     * Caps the visible row count at eight, which limits the height the scroll pane asks for when
     * CompleteUI sizes and places it.
     */
    private class CWJList extends MJList
    {
        // Show at most eight rows
        public int getVisibleRowCount()
        {
            int modelCount = this.getModel().getSize();
            if (modelCount > 8)
            {
                return 8;
            }

            return modelCount;
        }

        /**
         * Turns an editor action name into a synthetic key press and passes it to the list's
         * processKeyEvent; the VK_DOWN given to the constructor is overwritten by each branch.
         * 'ctrlc-action' dismisses instead, and unknown names are only logged.
         */
        void navigate(String aNavigationString)
        {
            KeyEvent ke = new KeyEvent(this,
                                       KeyEvent.KEY_PRESSED,
                                       0, 0,
                                       KeyEvent.VK_DOWN,
                                       KeyEvent.CHAR_UNDEFINED);

            if (aNavigationString.equals("caret-down"))
            {
                ke.setKeyCode(KeyEvent.VK_DOWN);
            }
            else if (aNavigationString.equals("caret-up"))
            {
                ke.setKeyCode(KeyEvent.VK_UP);
            }
            else if (aNavigationString.equals("caret-end") ||
                     aNavigationString.equals("caret-end-line"))
            {
                ke.setKeyCode(KeyEvent.VK_END);
            }
            else if (aNavigationString.equals("caret-begin") ||
                     aNavigationString.equals("caret-begin-line"))
            {
                ke.setKeyCode(KeyEvent.VK_HOME);
            }
            else if (aNavigationString.equals("page-up"))
            {
                ke.setKeyCode(KeyEvent.VK_PAGE_UP);
            }
            else if (aNavigationString.equals("page-down"))
            {
                ke.setKeyCode(KeyEvent.VK_PAGE_DOWN);
            }
            else if (aNavigationString.equals("ctrlc-action"))
            {
                cleanup();
                return;
            }
            else
            {
                Log.printLn("CWTabAction.navigate: unexpected arg");
                return;
            }

            processKeyEvent(ke);
        }
    }

    /**
     * One label reused for every cell; each call resets text, icon and colours, selected rows
     * taking the list's selection colours and the others the tooltip colours.
     */
    private class ImgStringCellRenderer extends MJLabel
                                        implements ListCellRenderer
    {

        public Component getListCellRendererComponent( JList list,
                                                       Object value,
                                                       int index,
                                                       boolean isSelected,
                                                       boolean cellHasFocus)
        {
            String caString = value.toString();
            setText(caString);
            setIcon(fFuncImage);

            if ( isSelected )
            {
                setBackground( list.getSelectionBackground() );
                setForeground( list.getSelectionForeground() );
            }
            else
            {
                setBackground(UIManager.getColor("ToolTip.background"));
                setForeground(UIManager.getColor("ToolTip.foreground"));
            }

            setEnabled( list.isEnabled() );
            setFont( list.getFont() );
            setOpaque( true );

            return this;
        }
    }


    /**
     * Both scroll bars appear only when the content needs them.
     */
    private class MyScrollPane extends MJScrollPane
    {
        public MyScrollPane(Component aView)
        {
            super(aView);
            setVerticalScrollBarPolicy(
                MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            setHorizontalScrollBarPolicy(
                MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        /**
         * Rebuilds the inner border from the current UIManager tooltip background on every show or
         * hide, rather than keeping the colour read in the constructor.
         */
        public void setVisible(boolean aTF)
        {
            setViewportBorder(
                BorderFactory.createLineBorder(
                    UIManager.getColor("ToolTip.background"), 4));
            super.setVisible(aTF);
        }
    }
 }
