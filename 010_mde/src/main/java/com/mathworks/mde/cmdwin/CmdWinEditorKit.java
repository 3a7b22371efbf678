package com.mathworks.mde.cmdwin;

import com.mathworks.mde.cmdhist.CmdHistory;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractCutAction;
import com.mathworks.mwswing.action.AbstractFindAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractRedoAction;
import com.mathworks.mwswing.action.AbstractUndoAction;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.text.MTextAction;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;

/**
 *  Extensions to DefaultEditorKit used by our Command Window
 */

public class CmdWinEditorKit extends DefaultEditorKit
    implements ClipboardListener
{

    /**
     * The mapping of default Action names to their respective Action implementation.
     */
    private static Hashtable sDefaultActionTable = new Hashtable();

    /**
     * The mapping of Action Keys to their respective Action implementation.
     */
    private static Hashtable sActionTable = new Hashtable();

    /**
     * Shared tab-completion action; many actions ask isActive() first and hand the key to it.
     */
    private static CWTabAction sCWTabAction = CWTabAction.getInstance();

    /**
     * Assigned in the constructor; null until sCWKit is built at the end of static initialisation.
     */
    private static CmdWinUndoManager sCmdWinUndoMgr = null;

    //  Action context name for the Command Window
    private static final String sCONTEXT = "CommandWindow";

    /**
     * Constants equal to DefaultEditorKit names make the local action replace the default one in
     * getActions(). The default action stays reachable in sDefaultActionTable.
     */
    public static final String insertBreakAction = DefaultEditorKit.insertBreakAction;

    public static final String selectWordAction = DefaultEditorKit.selectWordAction;

    public static final String insertTabAction = DefaultEditorKit.insertTabAction;

    public static final String insertToggleAction = "insert-toggle";

    public static final String deletePrevCharAction = DefaultEditorKit.deletePrevCharAction;

    /**
     * This differs from DefaultEditorKit's delete-next name, so the local action does not replace
     * the default. The default is still looked up by the DefaultEditorKit constant.
     */
    public static final String deleteNextCharAction = "delete_next_char";

    public static final String cwDownHistory = "next-history-item";

    public static final String cwUpHistory = "previous-history-item";

    public static final String beginLineAction = DefaultEditorKit.beginLineAction;

    public static final String endLineAction = DefaultEditorKit.endLineAction;

    public static final String undoAction = "undo-action";

    public static final String redoAction = "redo-action";

    public static final String escAction = "escape-action";

    public static final String ctrlcAction = "ctrlc-action";

    public static final String killCutAction = "kill-cut";

    public static final String cutAction = "Cut";

    public static final String copyAction = "Copy";

    public static final String pasteAction = "Paste";

    public static final String breakAction = "break-interrupt";

    public static final String selectionBeginLineAction = DefaultEditorKit.selectionBeginLineAction;

    public static final String selectionEndLineAction = DefaultEditorKit.selectionEndLineAction;

    public static final String evaluateSelection = "evaluate-selection";

    public static final String clearWindow = "clear-window";

    public static final String helpOnSelection = "help-on-selection";

    public static final String openSelection = "open-selection";

    public static final String print = "print";

    public static final String dropLine = "drop-line";

    public static final String pageSetup = "pageSetup";

    public static final String printSelection = "printSelection";

    public static final String findString = "Find...";

    public static final String findFilesString = "Find Files...";

    public static final String incForwardString = "incr-search-forward";

    public static final String incBackwardString = "incr-search-backward";

    public static final String pageUpAction = DefaultEditorKit.pageUpAction;

    public static final String pageDownAction = DefaultEditorKit.pageDownAction;

    public static final String endAction = DefaultEditorKit.endAction;

    public static final String beginAction = DefaultEditorKit.beginAction;

    public static final String historyPrevKeyAction = "previous-history-item-key";

    public static final String historyNextKeyAction = "next-history-item-key";

    public static final String ctrlReturnAction = "ctrl-enter";

    public static final String dummyAction = "no-action";

    public static final String nextWordAction = "caret-next-word";

    public static final String previousWordAction = "caret-previous-word";

    public static final String selNextWordAction = "selection-next-word";

    public static final String selPreviousWordAction = "selection-previous-word";

    /**
     * The list of supported Actions.
     */
    private static final Action[] sCWActions = new Action[] {new CWReturnAction(),
        sCWTabAction, new CWDeleteNextCharAction(), new CWDeletePrevCharAction(), 
        new CWDownHistoryAction(), new CWUpHistoryAction(), new SelectWordAction(), 
        new CWBeginLineAction(beginLineAction, false), 
        new CWBeginLineAction(selectionBeginLineAction, true), 
        new CWEndLineAction(endLineAction, false), 
        new CWEndLineAction(selectionEndLineAction, true), 
        new CWUndoAction(), new CWRedoAction(), new CWEscAction(), 
        new CWCtrlCAction(), new CWKillCutAction(), new CWCutAction(), 
        new CWCopyAction(), new CWPasteAction(), new CWNavigationAction(pageUpAction), 
        new CWNavigationAction(pageDownAction), new CWNavigationAction(endAction), 
        new CWNavigationAction(beginAction), new CWBreakAction(), new EvaluateAction(), 
        new HelpAction(), new OpenSelAction(), new PrintAction(), 
        new DropLineAction(), new PageSetupAction(), new PrintSelectionAction(), 
        new FindAction(), new FindFilesAction(), new IncrementalSearchAction(incForwardString, true), 
        new IncrementalSearchAction(incBackwardString, false), 
        new HistoryPrevKeyAction(), new HistoryNextKeyAction(), new CWSelectAllAction(), 
        new CtrlReturnAction(), new DummyAction(), new CWNextWordAction(nextWordAction, false), 
        new CWPreviousWordAction(previousWordAction, false), 
        new CWNextWordAction(selNextWordAction, true), 
        new CWPreviousWordAction(selPreviousWordAction, true), new ClearCommandWindowAction() };

    //  We'll need the Document often, so save it for quick reuse.
    private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();

    //  This iterator is just used as a quick place to look at strings.
    //  For example, we can ask it whether a string is all whitespace or not.
    private static StringCharacterIterator sHandyIterator = new StringCharacterIterator(
        "h");

    //  Some bookkeeping for the caching of history.
    private static String sLastHistoryCmd = "";

    private static String sLastCommandPrefixForHistory = "";

    /**
     * Reused buffer for reading the prompt line; its text is converted to a String before
     * comparison.
     */
    private static Segment sSegmentForHistory = new Segment();

    /**
     * Static fields are initialised in source order and the constructor reads sCWActions, sCWDoc,
     * sActionTable and sDefaultActionTable. This instance must therefore stay the last static
     * initialiser; moved above any of them, the constructor would see null.
     */
    private static final CmdWinEditorKit sCWKit = new CmdWinEditorKit();

    /**
     * Construct the Command Window editor kit.
     */
    private CmdWinEditorKit()
    {
        super();
        // The default table must be filled first, because the actions built here delegate to the
        // default actions by name. The action table must be filled before
        // clipboardContentTypeChanged runs, because that looks up the Paste action in it.
        createDefaultActionTable(this);
        createActionTable(this);
        // The clipboard listener is registered only off Unix. On Unix this constructor never sets
        // Paste's enabled state from the clipboard flavours.
        if( !PlatformInfo.isUnix() ) {
            ClipboardMonitor.addListener(this);
            clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
        }
        // The undo manager is created last and receives this kit. Until this line runs,
        // sCmdWinUndoMgr is null.
        sCmdWinUndoMgr = CmdWinUndoManager.getInstance(this, sCWDoc, 
            XCmdWndView.getInstance());
    }

    public void clipboardContentTypeChanged(DataFlavor[] validFlavors)
    {
        // Paste is enabled only if the clipboard offers stringFlavor. A null flavour array
        // disables it.
        boolean isTextAvail = false;
        if( validFlavors != null ) {
            for( int i = 0; i < validFlavors.length && !isTextAvail; i++ ) {
                isTextAvail = validFlavors[i].equals(DataFlavor.stringFlavor);
            }
        }
        // This relies on sActionTable already holding the Paste action under pasteAction.
        getActionByName(pasteAction).setEnabled(isTextAvail);
    }

    /**
     *  Return true if the CharacterIterator contains whitespace
     */

    static boolean containsWhitespace(CharacterIterator iter)
    {
        // For an empty iterator first() returns DONE, so empty text yields false.
        char c = iter.first();
        while( c != CharacterIterator.DONE ) {
            if( Character.isWhitespace(c) ) {
                return true;
            }
            c = iter.next();
        }
        return false;
    }

    /**
     * Fetches a table of actions supported by the text-component pane.
     */
    private static void createActionTable(CmdWinEditorKit ck)
    {
        Action[] actions = ck.getActions();
        for( int i = 0; i < actions.length; i++ ) {
            Action a = actions[i];
            // Actions are keyed by their command key when they have one, else by NAME. Actions
            // with localised names are therefore found by the fixed constants such as pasteAction,
            // whatever the display language.
            Object nameObj = a.getValue(Action.ACTION_COMMAND_KEY);
            if( nameObj == null )
                nameObj = a.getValue(Action.NAME);
            sActionTable.put(nameObj, a);
        }
    }

    private static void createDefaultActionTable(CmdWinEditorKit ck)
    {
        // This table holds the superclass actions under their NAME. The overriding actions can
        // still reach the behaviour they replace through getDefaultActionByName.
        Action[] actions = ck.getDefaultActions();
        for( int i = 0; i < actions.length; i++ ) {
            Action a = actions[i];
            sDefaultActionTable.put(a.getValue(Action.NAME), a);
        }
    }

    /**
     * Return the text storage model
     * that is appropriate for this type of editor.
     * This is the CmdWinDocument type.
     */
    public Document createDefaultDocument()
    {
        // Every component using this kit gets the same shared document instance.
        return (CmdWinDocument.getInstance());
    }

    /**
     * Fetches the command list for the editor.
     * This is the list of commands supported by the superclass
     * augmented by the collection of commands defined locally.
     *
     * @return the command list
     */
    public Action[] getActions()
    {
        // augmentList matches on NAME, so a local action named like a default one (e.g.
        // insertBreakAction) replaces it in this list. Actions with other names are added
        // alongside.
        return TextAction.augmentList(super.getActions(), sCWActions);
    }

    /**
     * Fetches an Action given its name.
     */
    static Action getActionByName(String name)
    {
        // Returns null for a name that was never registered.
        return (Action)sActionTable.get(name);
    }

    static Action getDefaultActionByName(String name)
    {
        return (Action)sDefaultActionTable.get(name);
    }

    /**
     * Fetches a collection of default actions.
     */
    private Action[] getDefaultActions()
    {
        return super.getActions();
    }

    /**
     * The constructor is private, so this is the only instance.
     */
    static CmdWinEditorKit getInstance()
    {
        return sCWKit;
    }

    /**
     * Insert the given command into the Command Window, and send it to MATLAB after 
     * pasting the given command. In other words, don't send the command to 
     * MATLAB until *after* doing the paste.
     */

    static void insertCommandAndSend(String command) throws BadLocationException
    {

        //  Treat pasting into the command window the same as typing there.
        sCWDoc.setUserInitialized();

        XCaret.combineCarets();

        //  Insert after all carets are combined, using insertAtPrompt()
        //  rather than the document's plain insertString().
        try {
            sCWDoc.insertAtPrompt(command);
        } catch (Exception e) {
            Log.logException(e);
        }
        // The end offset assumes the command sits directly after the prompt. A prompt ending at 10
        // plus a 4-character command sends offsets 10 to 14.
        sendCurrentCommand(
            sCWDoc.getAfterThePrompt() + command.length());
    }

    /**
     *  Insert the given command into the Command Window, but don't send
     *  it to MATLAB.  The command is still added to the command history.
     */

    /** Puts the commands after what is typed at the prompt, one a line. */
    public static void appendCommands(String[] commands)
    {
        try {
            sCWDoc.insertString(sCWDoc.getLength(), String.join("\n", commands), null);
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    /** Puts the commands recalled from the history pop-up after what is typed at the prompt. */
    public static void appendRecalledCommands()
    {
        appendCommands(com.mathworks.mde.cmdhist.AltHistory.getRecalledCommands());
    }

    static void insertCommand(String command) throws BadLocationException
    {

        //  Treat pasting into the command window the same as typing there.
        sCWDoc.setUserInitialized();

        // Make sure we have a newline at the end.
        try {
            // The appended newline is counted in afterInsert. For example, "ls" becomes "ls\n", so
            // the new prompt starts 3 characters past the old prompt end.
            command = command + "\n";
            sCWDoc.insertAtPrompt(command);
        } catch (Exception e) {
            Log.logException(e);
        }
        int afterInsert = sCWDoc.getAfterThePrompt() + command.length();
        if( command != null ) {
            sHandyIterator.setText(command);
            // The command goes to the history and clears the prompt only when it has a
            // non-whitespace character. It is never passed to MATLAB for evaluation here.
            if( !isWhitespace(sHandyIterator) ) {
                sendCommandToHistory(command);
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            }
        }
        // The history position is reset before the new prompt is inserted, so history navigation
        // restarts from the newest entry.
        CmdHistory.getInstance().reset();

        //  Create a new prompt
        try {
            sCWDoc.insertPrompt(afterInsert);
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }

    /*
     *  Return true if the given CharacterIterator contains only
     *  whitespace.
     */

    static boolean isWhitespace(CharacterIterator iter)
    {
        // For an empty iterator first() returns DONE, so empty text counts as whitespace and
        // yields true.
        char c = iter.first();
        while( c != CharacterIterator.DONE ) {
            if( !Character.isWhitespace(c) ) {
                return false;
            }
            c = iter.next();
        }
        return true;
    }

    /**
     * Send the current command to MATLAB
     */
    static void sendCurrentCommand(int theEnd)
    {
        // This should never be called from any thread other than the EDT. 
        // No synchronization of events, queue, or model is done.
        Assert._assert(EventQueue.isDispatchThread());

        //  First make sure there's a newline at the end
        //  of the command, and get the length.
        try {
            // With typeahead, the prompt is switched to NULL_PROMPT before replacePrompt, so the
            // replacement removes the typeahead label.
            if( sCWDoc.getInUsePrompt() == Prompt.TYPEAHEAD_PROMPT ) {
                //  This is typeahead, so remove the word "typeahead"
                //  from the end of the command
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                // replacePrompt shortens the text ahead of theEnd by the label's length, so theEnd
                // is pulled back by the same amount. For example, an end of 40 with a 10-character
                // label becomes 30.
                sCWDoc.replacePrompt();
                //  Adjust the end, since we just shrunk it
                theEnd = theEnd - Prompt.TYPEAHEAD_PROMPT.length();
            }
            int theBegin = sCWDoc.getAfterThePrompt();
            String possibleEOL = sCWDoc.getText(theBegin, theEnd - theBegin);
            // If the command doesn't end in a newline, one is inserted at theEnd and theEnd grows
            // by one so the fetched text includes it. For example, "x=1" from 3 to 6 becomes
            // "x=1\n" from 3 to 7.
            if( possibleEOL == null || !possibleEOL.endsWith("\n") ) {
                sCWDoc.insertString(theEnd, "\n", null);
                ++theEnd;
            }
        } catch (BadLocationException e) {
            // A bad offset here abandons the send: nothing is evaluated and no new prompt is
            // inserted.
            Log.logException(e);
            return;
        }

        //  Fetch the current command
        String cmdFromDoc = null;
        // The begin offset is read again after the typeahead prompt may have been replaced.
        int theBegin = sCWDoc.getAfterThePrompt();
        try {
            cmdFromDoc = sCWDoc.getText(theBegin, theEnd - theBegin);
        } catch (Exception e) {
            Log.logException(e);
            //  Falls out with "cmdFromDoc == null"
        }

        if( cmdFromDoc != null ) {

            //  Send the command to MATLAB.  
            sHandyIterator.setText(cmdFromDoc);
            // Only a command with a non-whitespace character goes to the history and clears the
            // prompt. A bare return clears the prompt only while MATLAB is initialising.
            if( !isWhitespace(sHandyIterator) ) {
                sendCommandToHistory(cmdFromDoc);
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            } else {
                //  Entry of a single carriage return
                //  erases the current prompt if we happen
                //  to be in the middle of MATLAB startup. 
                //  Otherwise it doesn't.
                if( CmdWinMLIF.isInitializing() ) {
                    sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                }
            }
            // Blank commands are still passed to doEval; only history and prompt handling differ
            // for them.
            CmdWinMLIF.doEval(cmdFromDoc);
        }

        // The history position is reset after every send, so the next up or down arrow starts from
        // the newest entry.
        CmdHistory.getInstance().reset();

        //  Create a new prompt
        try {
            // The new prompt goes right after the newline that ends the submitted command. If this
            // fails, the undo manager is not reset.
            sCWDoc.insertPrompt(theEnd);
        } catch (BadLocationException ble) {
            Log.logException(ble);
            return;
        }

        //  Now we have a new prompt, so an Undo would have
        //  to start accumulating some more edits.
        sCmdWinUndoMgr.reset();
    }

    /**
     * Send the contents of the given command string -- which is assumed 
     * to be a multi-line command -- to the command history.
     */

    private static void sendCommandToHistory(String cmdFromDoc)
    {

        // Each line of a multi-line command becomes its own history entry. Both \n and \r separate
        // lines, and empty lines produce no token.
        StringTokenizer tok = new StringTokenizer(cmdFromDoc, "\n\r");
        String token = "";
        while( tok.hasMoreElements() ) {
            token = tok.nextToken();

            //  Check if this command is just whitespace -- if so then
            //  don't put it into the command history.  We're going to
            //  re-use the StringCharacterIterator here.
            sHandyIterator.setText(token);
            // This reuses sHandyIterator, so after this method it holds the last line rather than
            // the caller's text.
            if( !isWhitespace(sHandyIterator) ) {
                //  Add this line to the history buffer
                if( !CmdWinMLIF.isInBangMode() ) {
                    // The second argument is true only for the last line of the command. In bang
                    // mode nothing is added.
                    CmdHistory.getInstance().add(token, !tok.hasMoreElements());
                }
            }
        }
    }

    private abstract static class CWTextAction extends MTextAction
    {
        public CWTextAction(String command)
        {
            super(command);
        }

        public CWTextAction(String command, Icon icon)
        {
            super(command, icon);
        }

        public CWTextAction(String command, Icon icon, boolean watchContext)
        {
            super(command, icon, watchContext);
        }

        protected JTextComponent getTextComponentIfNull(ActionEvent e)
        {
            JTextComponent target = getTextComponent(e);
            //  Fall back to the Command Window view when the event has no text component.
            if( target == null ) {
                target = XCmdWndView.getInstance();
            }
            return target;
        }

    }

    private static class CWBeginLineAction extends CWTextAction
    {
        private boolean fSelect;

        public CWBeginLineAction(String name, boolean select)
        {
            super(name);
            fSelect = select;
        }

        public void actionPerformed(ActionEvent e)
        {
            // While tab completion is active, both the plain and the selecting variants navigate
            // it with beginLineAction.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(beginLineAction);
                return;
            }

            Caret caret = getTextComponentIfNull(e).getCaret();
            // Outside the command line the default begin-line behaviour applies. On the command
            // line the caret stops just after the prompt instead of moving into it.
            if( sCWDoc.isInOrBeforeThePrompt(caret.getDot()) ) {
                Action action = null;
                if( fSelect ) {
                    action = getDefaultActionByName(selectionBeginLineAction);
                } else {
                    action = getDefaultActionByName(beginLineAction);
                }
                action.actionPerformed(e);
            } else {
                if( fSelect ) {
                    getTextComponentIfNull(e).moveCaretPosition(
                        sCWDoc.getAfterThePrompt());
                } else {
                    getTextComponentIfNull(e).setCaretPosition(
                        sCWDoc.getAfterThePrompt());
                }
            }
        }
    }

    static class CWEndLineAction extends CWTextAction
    {
        private boolean fSelect;

        CWEndLineAction(String name, boolean select)
        {
            super(name);
            fSelect = select;
        }

        public void actionPerformed(ActionEvent e)
        {
            javax.swing.text.JTextComponent comp = getTextComponentIfNull(e);

            int current = comp.getCaretPosition();
            int lineEnd = CmdWinDocumentUtilities.getLineEnd(sCWDoc, current);

            //  On the prompt line, go to the end of the command
            if( sCWDoc.isAfterThePrompt(current) ) {
                // On the prompt line the end of the command is used instead of the element's line
                // end.
                lineEnd = sCWDoc.getPromptLineEndOffset(false);
            }

            if( fSelect ) {
                comp.moveCaretPosition(lineEnd);
            } else {
                comp.setCaretPosition(lineEnd);
            }

        }
    }

    private static class CWDeleteNextCharAction extends CWTextAction
    {
        CWDeleteNextCharAction()
        {
            super(MJUtilities.intlString("menuitem.Delete"));
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, deleteNextCharAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            Caret caret = getTextComponentIfNull(e).getCaret();
            XCaret.adjustSelection(caret);
            int index = caret.getDot();
            if( caret instanceof XCaret ) {
                index = ((XCaret)caret).getInsertDot();
            }

            // Deleting forward is refused in or before the prompt, so output and prompt text can't
            // be removed.
            if( sCWDoc.isInOrBeforeThePrompt(index) ) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                getDefaultActionByName(DefaultEditorKit.deleteNextCharAction).actionPerformed(e);
            }
        }
    }

    private static class CWDeletePrevCharAction extends CWTextAction
    {
        CWDeletePrevCharAction()
        {
            super(deletePrevCharAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            Caret caret = getTextComponentIfNull(e).getCaret();
            XCaret.adjustSelection(caret);
            int index = caret.getDot();
            int mark = caret.getMark();
            if( caret instanceof XCaret ) {
                // With an XCaret the insertion dot is used rather than the dot, after the
                // selection has been adjusted.
                index = ((XCaret)caret).getInsertDot();
            }

            // Backspace is refused when the character before the caret is in the prompt, unless
            // there is a selection to delete. For example, if the prompt ends at 3 and the caret
            // is at 3 with no selection, offset 2 lies in the prompt, so it beeps.
            if( sCWDoc.isInOrBeforeThePrompt(index - 1) && index == mark ) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                getDefaultActionByName(deletePrevCharAction).actionPerformed(e);
            }
        }
    }

    private static class CWNavigationAction extends CWTextAction
    {
        private String name = null;

        public CWNavigationAction(String name)
        {
            super(name);
            this.name = name;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Tab completion intercepts page up, page down, begin and end. Otherwise the default
            // action of the same name runs.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(name);
                return;
            }
            getDefaultActionByName(name).actionPerformed(e);
        }
    }

    private static class CtrlReturnAction extends CWTextAction
    {
        public CtrlReturnAction()
        {
            super(ctrlReturnAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            Point caretLoc = XCaret.getInstance().getLocation();
            // Only a caret inside a hyperlink triggers anything; anywhere else Ctrl+Enter does
            // nothing.
            if( sCWDoc.isClickInHyperLink(caretLoc) ) {
                sCWDoc.goToHyperLink(caretLoc);
            }
        }
    }

    private static class CWReturnAction extends CWTextAction
    {
        public CWReturnAction()
        {
            super(insertBreakAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Tab completion takes Enter first; the command is not sent while it is active.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.enter(e);
                return;
            }

            JTextComponent textComp = getTextComponentIfNull(e);

            // A selection anywhere is copied to the end of the command line before sending. If
            // that insertion fails, the command is sent without it.
            String selection = textComp.getSelectedText();
            if( selection != null && selection.length() != 0 ) {
                try {
                    sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(false),
                        selection, null);
                } catch (Exception ee) {
                }
                //  Falls out of catch block if insertion fails
            }

            //  We need to move the caret to the end of the line because the user
            //  might have selected text that isn't on the current insertion line 
            //  and therefore (if the text is set) will change the position of the 
            //  caret.
            textComp.setCaretPosition(sCWDoc.getPromptLineEndOffset(false));

            // The end offset is read again, after the possible insertion of the selection.
            sendCurrentCommand(sCWDoc.getPromptLineEndOffset(false));
        }
    }

    private static class CWUndoAction extends CWTextAction
    {
        CWUndoAction()
        {
            super(MJUtilities.intlString("action.Undo"));
            setButtonOnlyIcon(AbstractUndoAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, undoAction);
            registerAccelerator();
            // Starts disabled.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            sCmdWinUndoMgr.undo();
        }
    }

    private static class CWRedoAction extends CWTextAction
    {
        CWRedoAction()
        {
            super(MJUtilities.intlString("action.Redo"));
            setButtonOnlyIcon(AbstractRedoAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, CmdWinEditorKit.redoAction);
            registerAccelerator();
            // Starts disabled.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            sCmdWinUndoMgr.redo();
        }
    }

    //  The emacs-like ctrl-k action -- works sort of like Cut except we first
    //  deselect any text outside of the command line.
    private static class CWKillCutAction extends CWTextAction
    {
        CWKillCutAction()
        {
            super(killCutAction);
        }

        public void actionPerformed(ActionEvent ev)
        {
            JTextComponent target = getTextComponentIfNull(ev);
            // The target's caret must be an XCaret; any other caret type fails this cast.
            XCaret caret = (XCaret)target.getCaret();

            //  If we're in or before the prompt then ignore the call.
            int index = caret.getDot();
            if( sCWDoc.isInOrBeforeThePrompt(index) ) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            //  Select from the caret position to the end of the line.
            caret.removeSelection();

            Action action = getDefaultActionByName(selectionEndLineAction);
            action.actionPerformed(ev);

            //  Cut what's selected
            action = getDefaultActionByName(DefaultEditorKit.cutAction);
            action.actionPerformed(ev);
        }
    }

    private static class DummyAction extends CWTextAction
    {
        DummyAction()
        {
            super(dummyAction);
            // A disabled no-op, usable where a binding must resolve to some action.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ev)
        {
        }
    }

    private static class EvaluateAction extends CWTextAction
    {
        EvaluateAction()
        {
            super(evaluateSelection);
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent textComp = getTextComponentIfNull(e);

            //  Fetch the current selection, then evaluate it
            String selection = textComp.getSelectedText();
            // Prompt text inside the selection is stripped before execution.
            selection = Prompt.stripPrompts(selection);

            XCaret.combineCarets();
            CmdWinMLIF.doExecuteCommand(selection);
        }
    }

    private static class ClearCommandWindowAction extends CWTextAction
    {
        ClearCommandWindowAction()
        {
            super(clearWindow);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Clearing is done by evaluating clc rather than by editing the document directly.
            CmdWinMLIF.doEval("clc");
        }
    }

    private static class HelpAction extends CWTextAction
    {
        HelpAction()
        {
            super(helpOnSelection);
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent textComp = getTextComponentIfNull(e);
            //  Fetch the current selection
            String selection = "doc('" + StringUtils.quoteSingleQuotes(textComp.getSelectedText()) + "');";
            CmdWinMLIF.doEval(selection);
            XCaret.combineCarets();
        }
    }

    private static class OpenSelAction extends CWTextAction
    {
        OpenSelAction()
        {
            super(openSelection);
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent textComp = getTextComponentIfNull(e);
            //  Fetch the current selection
            String selection = StringUtils.quoteSingleQuotes(textComp.getSelectedText());
            CmdWinMLIF.doEval("try open('" + selection + "');" + " catch edit('"
                + selection + "'); end");
            XCaret.combineCarets();
        }
    }

    static class PrintAction extends CWTextAction
    {
        PrintAction()
        {
            super(MJUtilities.intlString("action.Print"));
            setButtonOnlyIcon(AbstractPrintAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, print);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            XCmdWndView.getInstance().print(false);
        }
    }

    static class PrintSelectionAction extends CWTextAction
    {
        PrintSelectionAction()
        {
            super(MJUtilities.intlString("menuitem.PrintSelection"));
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, printSelection);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            XCmdWndView.getInstance().print(true);
        }
    }

    static class PageSetupAction extends CWTextAction
    {
        PageSetupAction()
        {
            super(MJUtilities.intlString("menuitem.PageSetup"));
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, pageSetup);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            XCmdWndView.getInstance().showPageSetupDialog();
        }
    }

    private static class CWEscAction extends CWTextAction
    {
        CWEscAction()
        {
            super(CmdWinEditorKit.escAction);
        }

        public void actionPerformed(ActionEvent e)
        {

            // Tab completion takes Escape first.
            if( sCWTabAction.isActive() || sCWTabAction.isActiveList() ) {
                sCWTabAction.escape(e);
                return;
            }

            try {
                javax.swing.text.Caret caret = getTextComponentIfNull(e).getCaret();
                //  If we're in or before the prompt, combine the carets;
                //  otherwise delete the current prompt line.
                if( sCWDoc.isInOrBeforeThePrompt(caret.getDot()) ) {
                    XCaret.combineCarets();
                } else {
                    sCWDoc.removeCurrentPromptLine();
                }
            } catch (BadLocationException ble) {
                Log.logException(ble);
                return;
            }
        }
    }

    private static class CWCtrlCAction extends CWTextAction
    {
        CWCtrlCAction()
        {
            super(ctrlcAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Ctrl+C copies when Copy is enabled. Otherwise it navigates an active tab completion.
            // Failing both, it interrupts MATLAB.
            Action copy = CmdWinEditorKit.getActionByName(CmdWinEditorKit.copyAction);
            if( copy.isEnabled() ) {
                CmdWinMLIF.setIsKeyStrokeCopy(true);
                copy.actionPerformed(e);
            } else if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(CmdWinEditorKit.ctrlcAction);
                return;
            } else {
                CmdWinMLIF.setIsKeyStrokeCopy(false);
                javax.swing.text.JTextComponent target = getTextComponentIfNull(e);
                javax.swing.text.Caret caret = target.getCaret();
                // The caret is moved to the document end and carets are combined before the
                // interrupt is sent.
                caret.setDot(sCWDoc.getLength());
                XCaret.combineCarets();
                if( CmdWinMLIF.isInBangMode() ) {
                    // In bang mode the first character of the event's action command is forwarded,
                    // so that command must be non-empty.
                    CmdWinMLIF.sendUnPausedMessage(e.getActionCommand().charAt(0));
                } else {
                    CmdWinMLIF.sendInterruptMsg();
                }
            }
        }
    }

    private static class CWBreakAction extends CWTextAction
    {
        CWBreakAction()
        {
            super(breakAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Break is a no-op on platforms other than Windows and Macintosh.
            if( PlatformInfo.isWindows() || PlatformInfo.isMacintosh() ) {
                javax.swing.text.JTextComponent target = getTextComponentIfNull(e);
                javax.swing.text.Caret caret = target.getCaret();
                caret.setDot(sCWDoc.getLength());
                XCaret.combineCarets();
                CmdWinMLIF.sendInterruptMsg();
            }
        }
    }

    private static class CWCopyAction extends CWTextAction
    {
        CWCopyAction()
        {
            super(MJUtilities.intlString("action.Copy"));
            setButtonOnlyIcon(AbstractCopyAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, CmdWinEditorKit.copyAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent comp = getTextComponentIfNull(e);
            comp.copy();
        }

        public void keyBindingChanged(KeyBinding oldBinding, KeyBinding newBinding)
        {
            // The old binding must have at least one stroke, because it is read before the
            // platform checks. Windows key bindings give Ctrl+C, other non-Mac setups give Alt+W,
            // and a Mac keeps the old first stroke.
            KeyStroke ks = oldBinding.fStrokeList.get(0);
            if( XCmdWndView.isWindowsKeybindingsSet() ) {
                ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
            } else if( !PlatformInfo.isMacintosh() ) {
                ks = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_MASK);
            }
            this.setAccelerator(ks);
            // Clearing the sequence leaves Copy bound to a single keystroke.
            setAcceleratorSequence(null);
        }
    }

    private static class CWCutAction extends CWTextAction
    {
        CWCutAction()
        {
            super(MJUtilities.intlString("action.Cut"));
            setButtonOnlyIcon(AbstractCutAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, cutAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            // The edits of one cut are grouped so a single undo reverts the whole cut.
            sCmdWinUndoMgr.startEditGroup();
            Action action = getDefaultActionByName(DefaultEditorKit.cutAction);
            action.actionPerformed(e);
            sCmdWinUndoMgr.endEditGroup();
        }
    }

    private static class CWPasteAction extends CWTextAction
    {
        CWPasteAction()
        {
            super(MJUtilities.intlString("action.Paste"));
            setButtonOnlyIcon(AbstractPasteAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, CmdWinEditorKit.pasteAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            // The edits of one paste are grouped so a single undo reverts the whole paste.
            sCmdWinUndoMgr.startEditGroup();
            getTextComponentIfNull(e).paste();
            sCmdWinUndoMgr.endEditGroup();
        }
    }

    //  The 'down arrow' -- if we're in the middle of traversing the
    //  command history we can go down, else it means possibly that the
    //  user wants a mouse-less way of selecting command completion or
    //  hyperlinks.
    private static class CWDownHistoryAction extends CWTextAction
    {
        CWDownHistoryAction()
        {
            super(cwDownHistory);
        }

        public void actionPerformed(ActionEvent e)
        {

            //  While tab completion is active, the down arrow navigates it.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(DefaultEditorKit.downAction);
                return;
            }

            //  Use normal arrows if requested. 
            if( CmdWinPrefs.getNavigateWithArrows() ) {
                Action action = getDefaultActionByName(DefaultEditorKit.downAction);
                action.actionPerformed(e);
                return;
            }

            //  Try to get the next item from the command history.
            XCaret.combineCarets();
            insertCommandFromHistory(true);
        }
    }

    private static class HistoryPrevKeyAction extends CWTextAction
    {
        HistoryPrevKeyAction()
        {
            super(historyPrevKeyAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            //  While tab completion is active, this key navigates it.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(upAction);
                return;
            }

            //  Try to get the previous item from the command history.
            XCaret.combineCarets();
            insertCommandFromHistory(false);
        }
    }

    private static class HistoryNextKeyAction extends CWTextAction
    {
        HistoryNextKeyAction()
        {
            super(historyNextKeyAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            //  While tab completion is active, this key navigates it.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(downAction);
                return;
            }

            //  Try to get the next item from the command history.
            XCaret.combineCarets();
            insertCommandFromHistory(true);
        }
    }

    /**
     * This class creates a new Action for going to the previous word in the Command Window without stopping on the prompt.
     * If there is no previous word it goes to the start of the document, or gives error feedback if already there.
     */
    static class CWPreviousWordAction extends CWTextAction
    {
        private boolean select;

        CWPreviousWordAction(String action, boolean select)
        {
            super(action);
            this.select = select;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Unlike the other actions, the word movements do nothing when the event has no text
            // component.
            JTextComponent textComp = getTextComponent(e);
            if( textComp != null ) {
                int newCaretPosition = textComp.getCaretPosition();
                boolean atDocStart = false;

                try {
                    // Check & hold our paragraph (line) boundaries
                    Element currentParagraph = CmdWinTextUtilities.getParagraphElement(
                        textComp, newCaretPosition);

                    newCaretPosition = CmdWinTextUtilities.getPreviousWord(textComp,
                        newCaretPosition);

                    //Check to see if the caret has left the line
                    if( newCaretPosition < currentParagraph.getStartOffset() ) {
                        newCaretPosition = CmdWinTextUtilities.getParagraphElement(
                            textComp, newCaretPosition).getEndOffset() - 1;
                    }
                } catch (BadLocationException blex) {
                    // We are at the end of our word search: go to the start of
                    // the document unless we're already there.
                    if( newCaretPosition != 0 ) {
                        newCaretPosition = 0;
                    } else {
                        atDocStart = true;
                    }
                }

                if( !atDocStart ) {
                    if( select ) {
                        textComp.moveCaretPosition(newCaretPosition);
                    } else {
                        textComp.setCaretPosition(newCaretPosition);
                    }
                } else {
                    UIManager.getLookAndFeel().provideErrorFeedback(textComp);
                }
            }
        }
    }

    /**
     * This class creates a new Action for going to the next word in the Command Window without stopping on the prompt.
     * If there is no next word it goes to the end of the line, or to the end of the document if already at the end
     * of the line, and gives error feedback if already at the end of the document.
     */
    static class CWNextWordAction extends CWTextAction
    {
        private boolean select;

        CWNextWordAction(String action, boolean select)
        {
            super(action);
            this.select = select;
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent textComp = getTextComponent(e);

            if( textComp != null ) {
                int currentCaretPosition = textComp.getCaretPosition();
                int newCaretPosition;
                boolean atDocEnd = false;

                newCaretPosition = currentCaretPosition;

                Element currentParagraph = CmdWinTextUtilities.getParagraphElement(
                    textComp, currentCaretPosition);

                try {
                    newCaretPosition = CmdWinTextUtilities.getNextWord(textComp,
                        currentCaretPosition);
                    //Check end of line, snap if facing the end                                       
                    if( (newCaretPosition >= currentParagraph.getEndOffset())
                        && (currentCaretPosition != (currentParagraph.getEndOffset() -
                        1)) ) {
                        newCaretPosition = currentParagraph.getEndOffset() - 1;
                    }
                }

                catch (BadLocationException blex) {
                    int docEnd = textComp.getDocument().getLength();

                    // We are at the end of our word search: go to the end of
                    // the line, or to the end of the document if already there.
                    if( newCaretPosition != docEnd ) {
                        if( currentCaretPosition != (currentParagraph.getEndOffset() -
                            1) )
                            newCaretPosition = currentParagraph.getEndOffset() - 1;
                        else {
                            newCaretPosition = docEnd;
                        }
                    } else {
                        atDocEnd = true;
                    }
                }

                if( !atDocEnd ) {
                    if( select ) {
                        textComp.moveCaretPosition(newCaretPosition);
                    } else {
                        textComp.setCaretPosition(newCaretPosition);
                    }
                } else {
                    UIManager.getLookAndFeel().provideErrorFeedback(textComp);
                }
            }
        }
    }

    //  The 'up arrow' -- if we're in the middle of traversing the
    //  command history we can go up, else it means possibly that the
    //  user wants a mouse-less way of selecting command completion or
    //  hyperlinks.
    private static class CWUpHistoryAction extends CWTextAction
    {
        CWUpHistoryAction()
        {
            super(cwUpHistory);
        }

        public void actionPerformed(ActionEvent e)
        {

            //  While tab completion is active, the up arrow navigates it.
            if( sCWTabAction.isActive() ) {
                sCWTabAction.navigate(upAction);
                return;
            }

            //  Use normal arrows if requested. 
            if( CmdWinPrefs.getNavigateWithArrows() ) {
                Action action = getDefaultActionByName(DefaultEditorKit.upAction);
                action.actionPerformed(e);
                return;
            }

            //  Try to get the last item from the command history.
            XCaret.combineCarets();
            insertCommandFromHistory(false);
        }
    }

    static class SelectWordAction extends CWTextAction
    {

        SelectWordAction()
        {
            super(selectWordAction);
        }

        public void actionPerformed(ActionEvent e)
        {
            selectWord(e, getTextComponentIfNull(e));
        }

    }

    private static void selectWord(ActionEvent evt, JTextComponent t)
    {
        if( t != null ) {
            try {
                int currentCaretPosition = t.getCaretPosition();
                int startWordPosition = CmdWinTextUtilities.getWordStart(t,
                    currentCaretPosition);
                int endWordPosition = CmdWinTextUtilities.getWordEnd(t,
                    currentCaretPosition);

                // Setting then moving the caret anchors the selection at the word start, with the
                // caret at the word end.
                t.setCaretPosition(startWordPosition);
                t.moveCaretPosition(endWordPosition);
            } catch (BadLocationException blex) {
                UIManager.getLookAndFeel().provideErrorFeedback(t);
            }
        }
    }

    private static class DropLineAction extends CWTextAction
    {
        DropLineAction()
        {
            super(dropLine);
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent target = getTextComponentIfNull(e);
            // The target's caret must be an XCaret; any other caret type fails this cast.
            XCaret caret = (XCaret)target.getCaret();
            try {
                //  If we're in or before the prompt then leave.
                int index = caret.getDot();
                // A newline can be inserted only after the prompt, which splits the command across
                // lines without sending it.
                if( sCWDoc.isInOrBeforeThePrompt(index) ) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                //  Insert a new line at the caret.
                sCWDoc.insertString(index, "\n", null);

            } catch (BadLocationException ble) {
                Log.logException(ble);
            }
        }
    }

    private static class CWSelectAllAction extends CWTextAction
    {
        CWSelectAllAction()
        {
            super(MJUtilities.intlString("menuitem.SelectAll"));
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, DefaultEditorKit.selectAllAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            Action action = getDefaultActionByName(DefaultEditorKit.selectAllAction);
            action.actionPerformed(e);
        }
    }

    public static class FindFilesAction extends CWTextAction
    {
        FindFilesAction()
        {
            super(MJUtilities.intlString("action.FindFiles"));
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, findFilesString);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            FindFilesLauncher.launch(getTextComponentIfNull(e).getSelectedText());
        }
    }

    public static class FindAction extends CWTextAction
    {
        FindAction()
        {
            super(MJUtilities.intlString("action.Find"));
            setButtonOnlyIcon(AbstractFindAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, findString);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            XCmdWndView.getInstance().invokeFindDialog();
        }
    }

    public static class IncrementalSearchAction extends CWTextAction
    {
        private boolean fForward = true;

        IncrementalSearchAction(String name, boolean fwd)
        {
            super(name);
            fForward = fwd; //  We're using two incremental searches, forward and backwards
            setButtonOnlyIcon(AbstractFindAction.ICON);
            putValue("ActionContext", sCONTEXT);
            // The name is also the command key, so both searches are found through the incr-search
            // constants.
            putValue(Action.ACTION_COMMAND_KEY, name);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e)
        {
            XCmdWndView.getInstance().startIncSearch(fForward);
        }
    }

    /**
     *  Fetch and insert the user's next (or previous) command from
     *  the command history.  The argument is true for the next
     *  command and false for the previous one.
     *  When we navigate through the command history and then
     *  stumble upon a matching command, we make it sticky
     *  so that we don't have go through the same matching
     *  commands over and over.
     */
    private static void insertCommandFromHistory(boolean next)
    {

        //  Use the current prospective command text to try to find
        //  the matching history item.  If we start the search in
        //  the same place across subsequent searches, we tend to
        //  get the same matching history item over and over.  For
        //  example, if the prospective command is 'test' and 'test3'
        //  happens to be the most recent matching command in the
        //  history, we'll get it over and over as we repeatedly
        //  press the up arrow.  On the other hand if the prospective
        //  command text is empty, we will iterate through the most
        //  recently-entered commands.
        //
        //  So we keep track of the most recent history item (call it
        //  the "sticky item") and the most recent partial command prefix
        //  (call it the "sticky command text").  These may be different
        //  due to a search; for example, if the sticky command text is
        //  'test', we start the history search at 'test' and happen to
        //  find 'test3', so 'test3' becomes our sticky item.  The 
        //  'modal' change happens not when we navigate using the arrow
        //  keys, but rather when the command text in the Command Window
        //  itself doesn't match the prospective command text.
        //
        //  So: at the beginning of each history search we check this
        //  condition and reset our state if anything has changed --
        //  now our new searches will be performed with the understandable
        //  notion that the user has typed something different.
        try {
            // If the prompt line still equals the last command pulled from history, the user
            // hasn't edited it, so the search continues with the earlier typed prefix. Otherwise
            // the history position is reset and the current text becomes the prefix. Example:
            // typing "pl" and pressing up inserts "plot(x)" with prefix "pl". Pressing up again
            // finds "plot(x)" on the line, so the search runs with "pl" again instead of
            // "plot(x)".
            sCWDoc.getCurrentPromptLine(sSegmentForHistory);
            String commandText = sSegmentForHistory.toString();
            if( commandText.equals(sLastHistoryCmd) ) {
                commandText = sLastCommandPrefixForHistory;
            } else {
                CmdHistory.getInstance().reset();
            }
            String nextCommand = null;
            if( next ) {
                nextCommand = (String)CmdHistory.getInstance().next(commandText);
            } else {
                nextCommand = (String)CmdHistory.getInstance().previous(commandText);
            }
            // A null result means no match. It beeps and leaves the line and the sticky state
            // unchanged.
            if( nextCommand == null ) {
                Toolkit.getDefaultToolkit().beep();
            } else if( nextCommand.equals("") ) {
                Toolkit.getDefaultToolkit().beep();
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(nextCommand);
            } else {
                // Both values are recorded only when a non-empty command is inserted, so the next
                // call can tell whether the line has been edited since.
                sLastHistoryCmd = nextCommand;
                sLastCommandPrefixForHistory = commandText;
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(nextCommand);
            }
        } catch (BadLocationException ble) {
            Log.logException(ble);
        }
    }
}
