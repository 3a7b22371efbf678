/*
 * Tab completion for a command window text view. On Tab, actionPerformed reads the text from the
 * end of the prompt to the caret and has sMatlab run TabAllHandler once the engine is ready.
 * TabAllHandler stores the candidates in fData and posts CompleteUI to the event queue, which
 * inserts the common part and can show a popup list in the frame's layered pane. While the popup
 * is shown, caret moves select the first entry matching the typed prefix. Enter, Tab or a double
 * click sends the chosen index through TabIndexHandler, and ReceivedFormedCompletion then replaces
 * the typed text. The flags fWaitingForCompletions, fInInput and fWriteBeforePrompt let each
 * asynchronous step drop stale work, and cleanup resets the state and detaches the listeners.
 */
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
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;

class CWTabAction extends TextAction implements MLExecutionListener  {

    /**
     * Icon that the renderer draws beside every row of the list; findInList sets it to null when
     * the match count is negative.
     */
    public ImageIcon fFuncImage = null;            // completion image
    /**
     * Candidate strings from mtFindAllTabCompletions, or the one-element sNOCOMPLETES message
     * array when there is nothing to offer; both the list and findIndexInList read it.
     */
    private String[] fData = null;                 // completions

    /**
     * Text built by mtFormTabCompletion for the chosen entry; ReceivedFormedCompletion inserts it
     * at fStartOffset.
     */
    private String fCompletion = null;             // last found completion

    /**
     * The list and the scroll pane around it form the popup; isActiveList treats the popup as
     * shown exactly when this scroll pane is visible.
     */
    private CWJList fJList = new CWJList(this);

    private MyScrollPane fScrollPane = new MyScrollPane(this, fJList);

    /**
     * Both fields are captured again on every actionPerformed call; cleanup and removePopup
     * dereference them, so they must not run before the first Tab.
     */
    private XCmdWndView fCWView = null;
    private CmdWinDocument fCWDoc = null;
    
    private static ResourceBundle sRes = 
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    /**
     * Caret offset when Tab was pressed, moved to the insert point if the caret sat in or before
     * the prompt; the replacement starts here, and moving the caret before it closes the popup.
     */
    private int fStartOffset = -1;                 // offset at start of identifier
    /**
     * Start of the word being completed; findInList matches the text from here to the caret, and
     * maybeFixUpTokenBoundary may move it forward.
     */
    private int fWordOffset = -1;                  // offset at whole word boundary

    private CaretListener fParentCaretListener = null;
    private DocumentListener fDocListener      = null;
    private MouseListener fJListMouseListener  = null;

    //where the response lands... for future and present.
    private TabAllHandler fTabAllHandler = new TabAllHandler();
    /**
     * Both handlers run through whenMatlabReady, write their result into a field, and then post a
     * Runnable to the event queue to update the UI.
     */
    private TabIndexHandler fTabIndexHandler = new TabIndexHandler();

    /**
     * The whole text between the end of the prompt and the caret, not only the word at
     * fWordOffset.
     */
    private String fMatcher = null;        // input for mtFindAllTabCompletions

    // Controlling booleans
    private boolean fInInput = false;              // are we awaiting input?
    /**
     * Set by the document listener whenever an edit lands at or before the prompt; CompleteUI and
     * processCompletionSelection give up while it is true.
     */
    private boolean fWriteBeforePrompt = false;    // Is text going before the prompt?
    /**
     * True from a Tab request until cleanup; the posted runnables check it and drop results that
     * arrive after the request was abandoned.
     */
    private boolean fWaitingForCompletions = false;// are we actively doing something?
    private static MatlabMCR sMatlab = CmdWinMLIF.getMatlab();

    /**
     * Shared instance created during class initialisation and returned by getInstance.
     */
    private static CWTabAction sCWTabAction = new CWTabAction();

    /**
     * These three listeners are created lazily by CompleteUI and reused on every later popup.
     */
    private ComponentAdapter fComponentAdapter = null;
    private ListSelectionListener fLSL = null;
    private FocusListener fFocusListener = null;

    /**
     * Layered pane the popup was last added to; the popup is added again only when the frame's
     * layered pane differs from this one.
     */
    private JLayeredPane fLastLP = null;
    /**
     * One-element array that setNoCompletionMsg fills once from the resource bundle and then
     * installs as fData to show a single message row.
     */
    private static String [] sNOCOMPLETES = { null };

    /**
     * Search cache for findIndexInList; both fields are reset to 0 by cleanup.
     */
    private int fLastStartIndex = 0;
    private int fLastDot = 0;

    /**
     * Sentinels returned by findIndexInList; both are negative, so they cannot clash with a real
     * list index.
     */
    private static final int NOSELECTION = -1;
    private static final int CLEANUP = -2;


    //
    // Methods
    //

    ///////////////////////
    // Class for data

    private static class ImgStringCellRenderer extends JLabel implements ListCellRenderer {
        /**
         * Owning action, used only to read fFuncImage for each row.
         */
        private final CWTabAction fAction;
        
        private ImgStringCellRenderer(CWTabAction action) { fAction = action; }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
                // The value is the list entry itself, either a completion string or the
                // no-completions message.
                setText(value.toString());

                ImageIcon icon = fAction.fFuncImage;
                setIcon(fAction.fFuncImage);
                
                // The selected row uses the list's selection colours and every other row uses
                // tooltip colours, so the popup looks like a tooltip.
                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(UIManager.getColor("ToolTip.background"));
                    setForeground(UIManager.getColor("ToolTip.foreground"));
                }
                setEnabled(list.isEnabled());
                setFont(list.getFont());
                // A JLabel is transparent by default; without this the background colours set
                // above would not be painted.
                setOpaque(true);
                return this;
        }
    }


    ////////////////
    // Class for window


    private static class MyScrollPane extends JScrollPane {
        private final CWTabAction fAction;
        
        public MyScrollPane(CWTabAction action, Component component) {
            super(component);
            fAction = action;
        }

        /**
         * The viewport border is reset to a 4-pixel tooltip-coloured line on every show or hide,
         * replacing the border the constructor set.
         */
        public void setVisible(boolean bool) {
            setViewportBorder(BorderFactory.createLineBorder(UIManager.getColor("ToolTip.background"),4));
            super.setVisible(bool);
        }
    }


    ////////////////
    // Class for list

    private static class CWJList extends JList {
        private final CWTabAction fAction;
        
        private CWJList(CWTabAction action) { fAction = action; }
        
        /**
         * Caps the height at 8 rows: 20 candidates show 8 rows with a scroll bar, while 3
         * candidates show 3; the scroll pane's preferred size follows this value.
         */
        public int getVisibleRowCount() {
            int rows = getModel().getSize();
            return (rows > 8) ? 8 : rows;
        }

        /**
         * Maps an editor action name to a synthetic key press that the list handles with its own
         * key bindings, so arrow, Home/End and page keys typed in the text view move the list
         * selection. The event starts as VK_DOWN and is overwritten for each known command.
         */
        void navigate(String command) {
            KeyEvent ke = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, 
                                       KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
            if (command.equals("caret-down")) {
                ke.setKeyCode(KeyEvent.VK_DOWN);
            }
            else if (command.equals("caret-up")) {
                ke.setKeyCode(KeyEvent.VK_UP);
            }
            else if (command.equals("caret-end") ||
                     command.equals("caret-end-line")) {
                ke.setKeyCode(KeyEvent.VK_END);
            }
            else if (command.equals("caret-begin") ||
                     command.equals("caret-begin-line")) {
                ke.setKeyCode(KeyEvent.VK_HOME);
            }
            else if (command.equals("page-up")) {
                ke.setKeyCode(KeyEvent.VK_PAGE_UP);
            }
            else if (command.equals("page-down")) {
                ke.setKeyCode(KeyEvent.VK_PAGE_DOWN);
            }
            else if (command.equals("ctrlc-action")) {
                // Ctrl-C dismisses the completion instead of moving the selection.
                fAction.cleanup();
                return;
            }
            else {
                Log.printLn("CWTabAction.navigate: unexpected arg");
                return;
            }
            // processKeyEvent runs the event through the list's input map as if the list itself
            // had received the key.
            processKeyEvent(ke);
        }
    }

    private static class JListMouseListener extends MouseAdapter {
        private final CWTabAction fAction;
        
        private JListMouseListener(CWTabAction action) { fAction = action; }
        
        /**
         * A double click accepts the entry under the selection, the same as Enter.
         */
        public void mouseClicked(MouseEvent e) {
            //if a double click....
            if (e.getClickCount() > 1)
                fAction.processCompletionSelection();
        }
        
        public void mousePressed(MouseEvent e) {
            // A negative match count means only the message is shown, so pressing on it closes the
            // popup.
            if (CWTabContext.getNumMatches() < 0)
                fAction.cleanup();
        }
        
        public void mouseReleased(MouseEvent e) {
            // Gives focus back to the text view so typed keys keep reaching its actions and caret
            // listener rather than the list.
            fAction.fCWView.requestFocusInWindow();
        }
    }
    
    /////////////////
    // Class for runnables

    class ReceivedFormedCompletion implements Runnable {
        public void run() {
            // it's possible for this to be called asynchronously, so
            //we need to make sure we're still in a state that cares
            //about this particular completion
            if (fWaitingForCompletions) {

                // Example: fStartOffset 10 and caret 13 remove 3 characters and insert fCompletion
                // at 10; when the caret has not moved past fStartOffset, nothing is removed.
                int endOffset = fCWView.getCaret().getDot();
                
                try {
                    //replace the text typed since the start offset with the completion
                    if (fStartOffset < endOffset) {
                        fCWDoc.remove(fStartOffset, 
                                      endOffset - fStartOffset);
                    }
                    fCWDoc.insertString(fStartOffset, fCompletion, null);
                }
                catch (Exception ex) {
                    Log.logException(ex);
                }

                // Every path ends in cleanup, so a formed completion is applied at most once.
                cleanup();

            } else cleanup();
            //
            //...other wise ignore the request
            //

        }
    }

    /**
     * Runs on the event queue after TabAllHandler, or directly from setNoCompletionMsg. It
     * branches on CWTabContext's match count: -1 shows an informational list, 0 switches to the
     * no-completions message, 1 inserts the unique part and stops, and a larger count inserts the
     * common part and shows a selectable list.
     */
    class CompleteUI implements Runnable {

        public void run() {
        
            // it's possible for this to be called asynchronously, so
            //we need to make sure we're still in a state that cares
            //about this particular completion

            if (!fWaitingForCompletions) {
                cleanup();
                return ;
            }

            String [] data = fData;

            if(fWriteBeforePrompt ||
               fInInput) {
                //
                // Invalid tab activity... die quietly.
                //
                cleanup();
                return;
            }

            // CWTabContext holds the match count and the common string found by the engine for the
            // current request.
            int numMatches = CWTabContext.getNumMatches();

            // Clearing the flag leaves the message list on screen without a request that a later
            // result could act on.
            if (numMatches == -1) {
                //
                // Informational list only; no request pending
                //
                fWaitingForCompletions = false;
            }
            else if(numMatches == 0) {
                // setNoCompletionMsg sets the count to -1 and runs a new CompleteUI synchronously,
                // which takes the branch above and shows the message.
                setNoCompletionMsg();
                return;
            }
            else {
                //
                // Insert only the unique portion of the string.
                //
                String foundString = CWTabContext.getFoundString();

                // Example: with "plo" typed and a found string of "t", the line becomes "plot" and
                // the caret stays after the inserted text.
                if (foundString != null && 0 != foundString.length()) {
                    int endOffset = fCWView.getCaret().getDot();
                    try {
                        fCWDoc.insertString(endOffset, foundString, null);
                    } catch (Exception ex) {
                        cleanup();
                        return;
                    }
                }

                // With exactly one match the insertion above completes the word, so no list is
                // shown.
                if (numMatches == 1) {
                    cleanup();
                    return;
                }
                else if (fData == null) {
                    cleanup();
                    setNoCompletionMsg();
                    return;
                }
            }

            // Set up the list
            //
            fJList.setFont(fCWView.getFont());
            fJList.setListData(fData);

            fScrollPane.getViewport().setView(fJList);

            JComponent component = null;
            Rectangle r = null;
        
            try {
                // Screen rectangle of the start of the typed text, in the view's coordinates; the
                // popup is placed relative to it.
                r = fCWView.modelToView(fStartOffset);
            }
            catch (BadLocationException ble) {
                // got a bad location during model transitions... just bail
                cleanup();
                return;
            }

            //walk up to the JFrame and add the component
            Container c1 = SwingUtilities.getAncestorOfClass(JFrame.class, fCWView);

            // Without a JFrame there is no layered pane to host the popup, so nothing is shown.
            if (c1 == null) {
                Log.printLn("CWTabAction: Can't find JFrame ancestor for tab complete");
                return;
            }

            Dimension d = c1.getSize();

            // The frame's layered pane lets the popup float above every other component in the
            // window.
            JLayeredPane lp = ((JFrame)c1).getLayeredPane();

            if (lp != fLastLP) {

                fLastLP = lp;
            
                if (fLastLP != null) {
                    lp.remove(fScrollPane);
                }

                // POPUP_LAYER keeps the list above ordinary content, and position 0 puts it
                // frontmost within that layer.
                lp.setLayer(fScrollPane, JLayeredPane.POPUP_LAYER.intValue(), 0);
                lp.add(fScrollPane);
            }

            // The preferred size reflects getVisibleRowCount, so it is at most 8 rows high.
            Dimension fSize = fScrollPane.getPreferredSize();
            Dimension lpSize = lp.getSize();

            //xlate to the JLayeredPane's coordinate system
            r = SwingUtilities.convertRectangle(fCWView, r, lp);

            //
            //Pick quadrant
            //
            //      1  # # # # # # # # # # #  2
            //         #                     #
            //         #                     #
            //         #                     #
            //         #                     #
            //         #          *          #
            //         #                     #
            //         #                     #
            //         #                     #
            //         #                     #
            //         #                     #
            //      3  # # # # # # # # # # #  4
            //

            Point newPt = new Point();
        
            // Example: with a layered pane 600 high, a line at y 400 puts the popup above it at
            // 400 minus its height, while a line at y 100 puts it below at 100 plus the line
            // height.
            if (r.y > lpSize.height/2) {
                newPt.y = r.y - fSize.height;
            } else {
                newPt.y = r.y + r.height;
            }
        
            // Example: with a pane 800 wide, a popup 200 wide and r.x 700, the sum 900 exceeds
            // 800, so x becomes 600; otherwise the popup starts at r.x + r.width.
            if (r.x + fSize.width > lpSize.width) {
                //push left
                newPt.x = lpSize.width - fSize.width;
            } else {
                //we've made enough room
                newPt.x = r.x + r.width;
            }
        
        
            // Set that the location in the container-specific
            // coordinate system of the JLayeredPane

            fScrollPane.setBounds(newPt.x, newPt.y, fSize.width, fSize.height);

            // From here isActiveList returns true, so caret moves, Enter and Tab are routed to the
            // list.
            fScrollPane.setVisible(true);
            //prepopulate the selection list
            if (numMatches > 1) {
                //advance the word boundary until it matches the first completion
                maybeFixUpTokenBoundary(fStartOffset);

                //
                //select the matching entry
                //
                findInList(fStartOffset);
            } else {
                if (fLSL == null) {
                    //created lazily; keeps the informational list unselectable
                    fLSL = new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            fJList.clearSelection();
                        }
                    };
                }

                // The listener clears every selection at once, so rows of the informational list
                // can never be selected; removePopup detaches it.
                fJList.addListSelectionListener(fLSL);
            }

            //
            //close the popup when the view is resized, moved or hidden
            //
            if (fComponentAdapter == null) {
                // The same adapter is registered on the view and on its scroll pane, so resizing,
                // moving or hiding either one closes the popup.
                fComponentAdapter = new ComponentAdapter() {
                
                    public void componentResized(ComponentEvent e) {
                        cleanup();
                    }
                
                    public void componentMoved(ComponentEvent e) {
                        cleanup();
                    }
                
                    public void componentHidden(ComponentEvent e) {
                        cleanup();
                    }
                };
            }

            if (fFocusListener == null) {
                fFocusListener = new FocusListener() {

                    public void focusGained(FocusEvent e) {}

                    public void focusLost(FocusEvent e) {
                        // Focus moving into the list keeps the popup open; focus going anywhere
                        // else closes it.
                        if (e.getOppositeComponent() != fJList) {
                            cleanup();
                        }
                    }
                };
            }
        
            Component c2 = fCWView.getScrollPane();
        
            // The caret listener is attached only while a popup is up; cleanup removes it again.
            fCWView.addCaretListener(fParentCaretListener);
            fCWView.addComponentListener(fComponentAdapter);
            c2.addComponentListener(fComponentAdapter);
            fJList.addMouseListener(fJListMouseListener);

            // Keeps keyboard input in the text view, where Tab, Enter and the navigation actions
            // reach this class.
            fCWView.requestFocusInWindow();
            fCWView.addFocusListener(fFocusListener);
        
            // Done!
            return;
        }
    }

    /**
     * Forms the final text for one chosen entry; processCompletionSelection sets fIndex before
     * scheduling it.
     */
    private class TabIndexHandler implements Runnable {
        private int fIndex;
    
        public void run() {
            try {
                //form the completion for the selected index
                fCompletion = sMatlab.mtFormTabCompletion(fIndex);
            } catch (Exception e) {
                Log.logException(e);
                cleanup();
            }

            // Posted even after a failure; cleanup has already cleared fWaitingForCompletions, so
            // ReceivedFormedCompletion then only cleans up.
            EventQueue.invokeLater(new ReceivedFormedCompletion());
        }
    
        void setIndex(int index) { fIndex = index;}
    }
    
    private class TabAllHandler implements Runnable {

        public void run() {
            try {
                //harvest the data
                fData = sMatlab.mtFindAllTabCompletions(fMatcher);
            } catch (Exception e) {
                Log.logException(e);
                cleanup();
            }

            // Posted even after a failure; CompleteUI sees the cleared flag and only cleans up.
            EventQueue.invokeLater(new CompleteUI());
        }
    }

    /////////////////////
    // Constructor

    CWTabAction()
    {
        // The action is registered under the name "insert-tab", so it replaces the plain tab
        // insertion in the command window.
        super("insert-tab");
        fJList.setBackground(UIManager.getColor("ToolTip.background"));
        fJList.setForeground(UIManager.getColor("ToolTip.foreground"));
    
        // Single selection lets processCompletionSelection read one index with getSelectedIndex.
        fJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
        Color listBG = fJList.getBackground();
        Border b1 = BorderFactory.createLineBorder(listBG, 4);
        // A 2-pixel black outer border around a 4-pixel border in the list colour frames the popup
        // like a tooltip.
        Border b2 = BorderFactory.createLineBorder(Color.black, 2);

    
        fJList.setCellRenderer(new ImgStringCellRenderer(this));
        fScrollPane.setBorder(b2);
        fScrollPane.setViewportBorder(b1);
    
        // The popup starts hidden, so isActiveList is false until CompleteUI shows it.
        fScrollPane.setVisible(false);

        
        // While the list is shown, each caret move refines the selection, or closes the message
        // list. If a request is pending with no popup, any caret move abandons it.
        fParentCaretListener = new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                if (isActiveList()) {
                    if (CWTabContext.getNumMatches() < 0) {
                        cleanup();
                    } else {
                        int dot = e.getDot();
                        findInList(e.getDot());
                    }
                } else if (fWaitingForCompletions) {
                    //no popup shown but a request is pending; clean up.
                    cleanup();
                }
            }
        };

        fDocListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Any insert, removal or attribute change at or before the prompt, such as output
                // written above it, marks the request as invalid.
                fWriteBeforePrompt = fCWDoc.isInOrBeforeThePrompt(e.getOffset());
            
                if (fWriteBeforePrompt) {
                    //clean up after ourselves
                    //deferred to the event queue rather than done immediately
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            cleanup();
                        }
                    });
                }
            }

            public void removeUpdate(DocumentEvent e) {
                // Removals and attribute changes are judged by the same prompt-offset test as
                // inserts.
                insertUpdate(e);
            }
        
            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        };
    
        fJListMouseListener = new JListMouseListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        // With tab completion turned off in the preferences, the key inserts an ordinary tab
        // through the default editor action.
        if (!CmdWinPrefs.isTabCompleting()) {
            CmdWinEditorKit.getDefaultActionByName(DefaultEditorKit.insertTabAction).actionPerformed(e);
            return;
        }
    
        // A Tab while the list is shown accepts the selected entry instead of starting a new
        // request.
        if (isActiveList()) {
            processCompletionSelection();
            return;
        }

        fCWView = (XCmdWndView)getTextComponent(e);
        fCWDoc = (CmdWinDocument)fCWView.getDocument();

        // Nothing is done while the engine is waiting for input or an earlier request is still
        // pending.
        if (fInInput || fWaitingForCompletions)
            return;


        XCaret c = (XCaret)fCWView.getCaret();
    
        fStartOffset = c.getDot();
        // A caret in or before the prompt is moved to the insert point, so completion always works
        // on the editable input.
        if (fCWDoc.isInOrBeforeThePrompt(fStartOffset)) {
            c.setDot(c.getInsertDot());
            fStartOffset = c.getInsertDot();
        }
    
        //check for whitespace
        Segment before = new Segment();

        // The segment spans from the end of the prompt to the caret; for example, a prompt ending
        // at 2 and a caret at 9 give 7 characters.
        int dot = fCWDoc.getAfterThePrompt();
    
        try {
            fCWDoc.getText(dot, fStartOffset - dot, before);
        }
        catch (BadLocationException ble) {
            Log.logException(ble);
            return;
        }

        //
        //Empty or whitespace.... show the no-completions message.
        //
        if (CmdWinEditorKit.isWhitespace(before)) {
            // An empty or blank input produces the no-completions message without asking the
            // engine.
            setNoCompletionMsg();
            return;
        }
    
        //snag the whole word
        int minusAsIndex = before.getBeginIndex() + (fStartOffset - dot);
        int startWordOffset = getWordStart(before, minusAsIndex);

        if (startWordOffset == -1) {
            Log.printLn("Unable to find value for offset to whole word in tab completion");
            return;
        }

        //snag a corresponding offset
        fWordOffset = fStartOffset - (minusAsIndex - startWordOffset);

        fMatcher = before.toString();

        //watch for text written before the prompt, then request
        //the completions from MATLAB.

        if (!CmdWinMLIF.isFake()) {

            // The flag and the document listener are set before scheduling, so output written
            // before the prompt during the wait is noticed.
            fWaitingForCompletions = true;
            fCWDoc.addDocumentListener(fDocListener);

            if (!fWriteBeforePrompt && !fInInput) {
                //set the thread in motion...
                sMatlab.whenMatlabReady(fTabAllHandler);
            } else {
                cleanup();
            }
        }

    }

    /**
     * Resets the request state and detaches the caret and document listeners; removing a listener
     * that is not registered has no effect in Swing, so calling this more than once is harmless.
     */
    final void cleanup() {
        //set false
        fWaitingForCompletions = false;

        // Resetting the cache makes the next search in findIndexInList start from index 0.
        fLastDot = 0;
        fLastStartIndex = 0;

        if (isActiveList()) {
            removePopup();
        }
        fCWView.removeCaretListener(fParentCaretListener);

        fCWDoc.removeDocumentListener(fDocListener);
        fWriteBeforePrompt = false;

    }

    void enter(ActionEvent e) {
        // Enter only acts while the popup is shown; otherwise the key is left to other handling.
        if (isActiveList()) {
            processCompletionSelection();
        }
    }

    void escape(ActionEvent e) {
        // Escape cancels both a pending request and a shown popup.
        if (isActive() || isActiveList())
            cleanup();
    }


    // Returns the index of the first completion starting with name,
    // NOSELECTION if there is none, or CLEANUP if a delimiter was typed
    // right after a complete match.

    private int findIndexInList(String name, int activeOffset) {
        // Case-insensitive prefix search over fData; the first matching entry wins and is
        // remembered in fLastStartIndex.
        int result, start;

        start = 0;
        // Example: if the last search ran at offset 12 and this one runs at 13, the scan resumes
        // at the last matched index instead of 0.
        if (activeOffset == (fLastDot + 1))
            start = fLastStartIndex;

        fLastDot = activeOffset;

        /*
         * Eventually we should cache this so we aren't
         * continuously creating an uppercase version.
         */
        name = name.toUpperCase();
        for (int i = start; i < fData.length; i++) {
            if (fData[i].toUpperCase().startsWith(name)) {
                fLastStartIndex = i;
                return i;
            }
        }

        // An empty name makes charAt throw here; findInList catches it and cleans up.
        int lastIndex = name.length() -1;
        char lastChar = name.charAt(lastIndex);

        // Example: the entry "MAT" with "mat(" typed matches nothing, but "MAT" equals the typed
        // text without its last character, so CLEANUP closes the popup.
        if (lastChar == ' ' || lastChar == '(' || lastChar == '.') {
            //we typed mat( tab; hit space
            if (fData[fLastStartIndex].toUpperCase().
                equals(name.substring(0, lastIndex))) {
                return CLEANUP;
            }
        }
        return -1;
    }

    /**
     * Selects the list entry that matches the text from fWordOffset to offset, clears the
     * selection when nothing matches, and closes the popup when the caret moves before
     * fStartOffset or findIndexInList returns CLEANUP.
     */
    private void findInList(int offset) {
        //
        //Need to refresh our brains about the closest identifier,
        //so reread the line from the document.
        //
        if (offset < fStartOffset) {
            cleanup();
            return;
        }
    
        //if nothing's been found, then picking a new one isn't gonna help
        if (CWTabContext.getNumMatches() < 0) {
            fFuncImage = null;
            return;
        }

    
        Segment before = new Segment();

        //
        //rather than getting whole line, get fWordOffset
        //

        try {
            // Only the current word is read, not the whole line, because the list entries are
            // compared against that word.
            fCWDoc.getText(fWordOffset, offset - fWordOffset, before);
        }
        catch (BadLocationException ble) {
            Log.logException(ble);
            cleanup();
            return;
        }
    
        //
        //do the actual selection
        //
        int index = 0;
        String match = before.toString();

        try {
            index = findIndexInList(match, offset);
        } catch (Exception ex) {
            Log.logException(ex);
            cleanup();
            return;
        }

        if (index == NOSELECTION) {
            //
            //no selection
            //
            fJList.clearSelection();
        } else if (index == CLEANUP) {
            cleanup();
            return;
        } else {
            fJList.setSelectedIndex(index);
            fJList.ensureIndexIsVisible(index);
        }
    
    }

    /**
     * Moves fWordOffset forward one character at a time until the text from it to offset is a
     * case-insensitive prefix of fData[0], or until it reaches offset. Example: a word "x.plo"
     * starting at 10 with offset 15 and a first candidate "plot" fails at 10 and 11, then matches
     * "plo" at 12.
     */
    private void maybeFixUpTokenBoundary(int offset) {
        String ttip = null;

        //advance the word boundary until the text matches the first completion
        while (offset != fWordOffset) {
            try {
                Segment before = new Segment();
                fCWDoc.getText(fWordOffset, offset - fWordOffset, before);
                String match = before.toString();
                String whichID = fData[0].toUpperCase();

                if (whichID.startsWith(match.toUpperCase(), 0)) {
                    return;
                }
            } catch (BadLocationException ble) {
                Log.logException(ble);
            }

            fWordOffset++;
        }
    
    }

    static CWTabAction getInstance() {
        return sCWTabAction;
    }

    /////////////////////
    // Utility methods

    boolean isActive() {
        // True from a Tab request until cleanup, even while no popup is shown.
        return fWaitingForCompletions;
    }

    boolean isActiveList() {
        return (fScrollPane != null) && fScrollPane.isVisible();
    }

    /**
     * Walks backwards from the given array index to the nearest delimiter (quote, opening
     * parenthesis, space, file separator, '!' or '~') and returns the index just after it, or the
     * segment's begin index when no delimiter is found. Example: "x = plo" from index 7 meets the
     * space at 3 and returns 4. Segment.previous returns DONE (0xFFFF) once it passes the start.
     */
    static int getWordStart(Segment before, int minusAsIndexDot)
    {
        //walk backwards looking for an argument delimiter

        char ch;
        int word = -1;
        before.setIndex(minusAsIndexDot);

        for (ch = before.previous(); ch != 0xFFFF; ch = before.previous()) {
            //Posibilities:
            //  function reference: (
            //  white space
            //  directory delimiters
            //  string boundaries.
            if ((ch == '\'' || ch == '(') ||
                (ch == ' ') ||
                (ch == File.separatorChar) ||
                //commands should not match this case.
                (ch == '!' || ch == '~')
                ) {
                //adjust for the character skipped.
                word = before.getIndex() + 1;
                break;
            }
        }

        if (ch == 0xFFFF)
            word = before.getBeginIndex();
        return word;
    }

    void navigate(String command) {
        // Forwards editor navigation commands to the list so the popup can be driven from the text
        // view.
        fJList.navigate(command);
    }
    
    /**
     * Accepts the selected entry when the popup is shown and valid, and otherwise cleans up. With
     * more than one match it hides the popup but leaves fWaitingForCompletions set, so the result
     * that TabIndexHandler posts is still applied.
     */
    private void processCompletionSelection() {
        if (fWriteBeforePrompt || fInInput) {
            cleanup();
            return;
        }
    
        if (fJList.isSelectionEmpty()) {
            cleanup();
            return;
        }
    
        if (CWTabContext.getNumMatches() < 0) {
            //
            //informational list only; nothing to select
            //
            cleanup();
            return;
        }
        
        //adjust flags, etc
        if (CWTabContext.getNumMatches() > 1) {
            int which = fJList.getSelectedIndex();
            Assert._assert(which != -1);
            Assert._assert(fCWView != null);
            removePopup();

            //ask MATLAB to form the completion for the selected index
            fTabIndexHandler.setIndex(which);
        
            // The index is stored before scheduling because the handler reads fIndex when it runs.
            sMatlab.whenMatlabReady(fTabIndexHandler);
        }

    
        return;
    }

    /**
     * Hides the popup and detaches the listeners that CompleteUI attached to the list and the
     * view. The caret and document listeners and the request flag are left for cleanup.
     */
    private void removePopup() {
        if(fScrollPane != null)
            fScrollPane.setVisible(false);
        fJList.removeMouseListener(fJListMouseListener);

        JComponent c2 = fCWView.getScrollPane();
        fCWView.removeComponentListener(fComponentAdapter);
        c2.removeComponentListener(fComponentAdapter);

        fCWView.removeFocusListener(fFocusListener);

        fJList.removeListSelectionListener(fLSL);
        fCWView.requestFocusInWindow();
    }

    /**
     * Tracks the engine's execution state; while it awaits input, Tab requests are refused and
     * pending results are dropped.
     */
    public void stateChanged(ChangeEvent e) {
        //
        // track whether MATLAB is awaiting input
        //
        MLExecutionEvent evt = (MLExecutionEvent)e;
        fInInput = evt.isAwaitingInput();
    }

    /**
     * Shows the message as a one-row list. The count -1 and the raised flag make the synchronous
     * CompleteUI run take its informational branch instead of bailing out, and that branch clears
     * the flag again.
     */
    private void setNoCompletionMsg() {
        if (sNOCOMPLETES[0] == null)
            sNOCOMPLETES[0] = sRes.getString("cwtc.nocompletes");

        fData = sNOCOMPLETES;
        CWTabContext.setNumberOfMatches(-1);
        CWTabContext.setFoundCompletion(null);
        fWaitingForCompletions = true;
        (new CompleteUI()).run();

    }

}
