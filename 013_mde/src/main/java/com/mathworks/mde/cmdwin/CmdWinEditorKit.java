/*
 * Editor kit for the command window, built once as a singleton. It binds keystroke names to
 * actions that keep edits after the prompt, submit the prompt line for evaluation, and step
 * through command history. The constructor fills two static tables: stock Swing actions keyed by
 * NAME, and the merged action list keyed by command key or NAME. Command-window actions use the
 * first table to fall back on stock behaviour and the second to find each other. Many actions
 * first hand control to the shared tab action when it is active. sendCurrentCommand asserts that
 * it runs on the event dispatch thread.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mde.cmdhist.CmdHistory;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;

public class CmdWinEditorKit extends DefaultEditorKit implements ClipboardListener {
    /**
     * Stock DefaultEditorKit actions keyed by Action.NAME, filled by createDefaultActionTable.
     * Actions here look up stock behaviour in this table even when their own entry replaces it in
     * getActions.
     */
    private static java.util.Hashtable sDefaultActionTable = new Hashtable();
    /**
     * Every action of the merged list, keyed by ACTION_COMMAND_KEY when one is set and by NAME
     * otherwise; getActionByName reads it.
     */
    private static java.util.Hashtable sActionTable = new Hashtable();

    /**
     * Shared tab action; the begin-line, navigation, return, escape, Ctrl-C and history actions
     * check isActive first and, if it is active, forward the key to it and stop.
     */
    private static CWTabAction        sCWTabAction = CWTabAction.getInstance();
    /**
     * Assigned only by the constructor. This initializer runs before sCWKit is built because
     * static fields initialize in textual order, so the constructor's value is kept.
     */
    private static CmdWinUndoManager  sCmdWinUndoMgr = null; // Set in the constructor

    /**
     * Stored as the "ActionContext" value on every action that registers an accelerator.
     */
    private static final String sCONTEXT = "CommandWindow";

    /**
     * Names that equal DefaultEditorKit names (such as "insert-break", "select-word", "page-up" or
     * "caret-end") make the matching action in sCWActions replace the stock one in getActions.
     */
    public static final String insertBreakAction    = "insert-break";
    public static final String selectWordAction     = "select-word";
    public static final String insertTabAction      = "insert-tab";
    public static final String insertToggleAction   = "insert-toggle";
    public static final String deletePrevCharAction = "delete-previous";
    public static final String deleteNextCharAction = "delete_next_char";
    public static final String cwDownHistory        = "next-history-item";
    public static final String cwUpHistory          = "previous-history-item";
    /**
     * Reuses the stock name so CWBeginLineAction overrides Home; the stock version stays reachable
     * through getDefaultActionByName.
     */
    public static final String beginLineAction      = DefaultEditorKit.beginLineAction;
    public static final String undoAction           = "undo-action";
    public static final String redoAction           = "redo-action";
    public static final String escAction            = "escape-action";
    public static final String ctrlcAction          = "ctrlc-action";
    public static final String killCutAction        = "kill-cut";
    /**
     * These three values are command keys, not display names, so getActionByName(pasteAction)
     * finds CWPasteAction even though its NAME is localized.
     */
    public static final String cutAction            = "Cut";
    public static final String copyAction           = "Copy";
    public static final String pasteAction          = "Paste";
    public static final String breakAction          = "break-interrupt";
    public static final String selectionBeginLineAction=
                                          DefaultEditorKit.selectionBeginLineAction;
    public static final String evaluateSelection    = "evaluate-selection";
    public static final String helpOnSelection      = "help-on-selection";
    public static final String openSelection        = "open-selection";
    public static final String print                = "print";
    public static final String dropLine             = "drop-line";
    public static final String pageSetup            = "pageSetup";
    public static final String printSelection       = "printSelection";
    public static final String findString           = "Find...";
    public static final String incForwardString     = "incr-search-forward";
    public static final String incBackwardString    = "incr-search-backward";
    public static final String pageUpAction         = "page-up";
    public static final String pageDownAction       = "page-down";
    public static final String endAction            = "caret-end";
    public static final String beginAction          = "caret-begin";
    public static final String historyPrevKeyAction = "previous-history-item-key";
    public static final String historyNextKeyAction = "next-history-item-key";
    public static final String ctrlReturnAction     = "ctrl-enter";
    public static final String dummyAction          = "no-action";

    /**
     * Merged over the stock actions by getActions; for actions with the same NAME, the entry here
     * replaces the stock action. These are built during static initialization, before sCWDoc and
     * sCWKit are assigned, so their constructors must not use the document.
     */
    private static final Action sCWActions[] = {
        new CWReturnAction(),
        sCWTabAction,
        new CWDeleteNextCharAction(),
        new CWDeletePrevCharAction(),
        new CWDownHistoryAction(),
        new CWUpHistoryAction(),
        new SelectWordAction(),
        new CWBeginLineAction(beginLineAction, false),
        new CWBeginLineAction(selectionBeginLineAction, true),
        new CWUndoAction(),
        new CWRedoAction(),
        new CWEscAction(),
        new CWCtrlCAction(),
        new CWKillCutAction(),
        new CWCutAction(),
        new CWCopyAction(),
        new CWPasteAction(),
        new CWNavigationAction(pageUpAction),
        new CWNavigationAction(pageDownAction),
        new CWNavigationAction(endAction),
        new CWNavigationAction(beginAction),
        new CWNavigationAction("caret-end-line"),
        new CWBreakAction(),
        new EvaluateAction(),
        new HelpAction(),
        new OpenSelAction(),
        new PrintAction(),
        new DropLineAction(),
        new PageSetupAction(),
        new PrintSelectionAction(),
        new FindAction(),
        new IncrementalSearchAction(incForwardString, true),
        new IncrementalSearchAction(incBackwardString, false),
        new HistoryPrevKeyAction(),
        new HistoryNextKeyAction(),
        new CWSelectAllAction(),
        new CtrlReturnAction(),
        new DummyAction(),
    };

    /**
     * Document singleton that every action edits; declared before sCWKit so the constructor and
     * undo manager see a non-null value.
     */
    private static final CmdWinDocument sCWDoc = CmdWinDocument.getInstance();

    /**
     * Reused by insertCommand and sendCurrentCommand through setText before each whitespace test,
     * which avoids a new iterator per command.
     */
    private static StringCharacterIterator sHandyIterator =
                                              new StringCharacterIterator("h");
    /**
     * Last non-empty line that insertCommandFromHistory placed on the prompt line. While the line
     * still matches it, repeated history keys keep the earlier search prefix instead of searching
     * with the full recalled command.
     */
    private static String sLastHistoryCmd = "";
    /**
     * Prefix that produced sLastHistoryCmd, reused for the next lookup in the same run of history
     * keys.
     */
    private static String sLastCommandPrefixForHistory = "";
    /**
     * Reusable buffer that getCurrentPromptLine fills with the text of the prompt line.
     */
    private static Segment sSegmentForHistory = new Segment();

    /**
     * The singleton of the editor kit
     */

    private static final CmdWinEditorKit sCWKit = new CmdWinEditorKit();
    
    /**
     * Runs from the sCWKit initializer, the last static field, so the tables, sCWDoc and the
     * action array already exist. The stock table is built first, and the action table must exist
     * before clipboardContentTypeChanged looks up the paste action.
     */
    private CmdWinEditorKit() {
        createDefaultActionTable(this);
        createActionTable(this);

        // On Unix no clipboard listener is registered, so the paste action keeps whatever enabled
        // state it was constructed with.
        if (!PlatformInfo.isUnix()) {
            ClipboardMonitor.addListener(this);
            // Sets the initial enabled state of paste from what the clipboard holds now, rather
            // than waiting for the first change event.
            clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
        }
        // Passes this kit, the document and the view, and stores the result in the static field
        // the undo, redo, cut, paste and send code share.
        sCmdWinUndoMgr = CmdWinUndoManager.getInstance(this, sCWDoc,
                                              XCmdWndView.getInstance());
    }

    /**
     * Tests if the specified flavors contain stringFlavor.  If the contents
     * contain stringFlavor, the paste action is enabled.
     *
     * @param flavors The new flavors currently available in the clipboard.
     */
    public void clipboardContentTypeChanged(final DataFlavor flavors[])
    {
        // Null or empty flavors leave canPaste false and disable paste. For example, flavors of
        // {imageFlavor, stringFlavor} stop the loop at index 1 with canPaste true.
        boolean canPaste = false;
        if (flavors != null) {
            // We can paste if the contents contain the stringFlavor
            for (int i = 0; i < flavors.length && !canPaste; i++) {
                if (flavors[i].equals(DataFlavor.stringFlavor)) {
                    canPaste = true;
                }
            }
        }

        // Requires createActionTable to have run; the lookup uses the command key "Paste".
        Action A = getActionByName(pasteAction);
        A.setEnabled(canPaste);
    }

    /**
     * Returns true at the first whitespace character. Empty text yields DONE from first(), so the
     * result is false, the opposite of isWhitespace on the same input.
     */
    static boolean containsWhitespace(CharacterIterator ci) {
        for (char c = ci.first(); c != CharacterIterator.DONE; c = ci.next()) {
            if (Character.isWhitespace(c))
                return true;
        }
        return false;
    }

    private static void createActionTable(CmdWinEditorKit
                                          editorKit) {
        // Calls the overridden getActions, so entries of sCWActions appear here in place of the
        // stock actions they replace.
        Action actions[] = editorKit.getActions();
        for (int i = 0; i < actions.length; i++) {
            Action a = actions[i];
            Object key = a.getValue(Action.ACTION_COMMAND_KEY);
            // Actions without a command key fall back to their name. CWReturnAction is stored
            // under "insert-break", while CWCopyAction is stored under "Copy" rather than its
            // localized NAME.
            if (key == null) {
                key = a.getValue(Action.NAME);
            }
            sActionTable.put(key, a);
        }
    }

    private static void createDefaultActionTable(CmdWinEditorKit
                                                 editorKit) {
        Action actions[] = editorKit.getDefaultActions();
        for (int i = 0; i < actions.length; i++) {
            Action a = actions[i];
            // Uses super.getActions through getDefaultActions, so these entries are always the
            // unmodified Swing actions.
            sDefaultActionTable.put(a.getValue(Action.NAME), a);
        }
    }

    public Document createDefaultDocument() {
        // Every component using this kit shares the single CmdWinDocument.
        return CmdWinDocument.getInstance();
    }

    public Action[] getActions() {
        // TextAction.augmentList merges the two lists by NAME, with entries of sCWActions
        // replacing stock actions of the same name.
        return TextAction.augmentList(super.getActions(), sCWActions);
    }

    /**
     * Returns null for an unknown key; callers call the result directly, so the name must have
     * been registered.
     */
    static Action getActionByName(String name) {
        return (Action)sActionTable.get(name);
    }

    /**
     * Null for names Swing does not define. CWNavigationAction("caret-end-line") and
     * CWSelectAllAction rely on the stock names being present.
     */
    static Action getDefaultActionByName(String name) {
        return (Action)sDefaultActionTable.get(name);
    }

    /**
     * Bypasses the override, giving only the stock Swing actions.
     */
    private Action[] getDefaultActions() {
        return super.getActions();
    }

    static CmdWinEditorKit getInstance() {
        return sCWKit;
    }

    /**
     * Puts s after the prompt, then submits the prompt line. With the prompt ending at offset 100
     * and s = "x=1", newCaretLoc is 103, and sendCurrentCommand adds the newline and evaluates. If
     * insertAtPrompt fails, the error is logged and whatever text is on the line is still sent.
     */
    static void insertCommandAndSend(String s) throws BadLocationException {
        int newCaretLoc;

        sCWDoc.setUserInitialized();
        XCaret.combineCarets();
            
        // Insert the string at the line where the prompt is
        try {
            sCWDoc.insertAtPrompt(s);
        } catch (Exception exception) {
            Log.logException(exception);
        }
        
        // Computed after the insertion, assuming s now follows the prompt directly.
        newCaretLoc = sCWDoc.getAfterThePrompt() + s.length();
        sendCurrentCommand(newCaretLoc);
    }

    /**
     * Inserts the command at the prompt and adds it to the history without
     * evaluating it.  Works on the document only.
     */
    static void insertCommand(String s) throws BadLocationException {
        // Unlike insertCommandAndSend, this never calls CmdWinMLIF, so the text only lands in the
        // document and history.
        int newCaretLoc;

        sCWDoc.setUserInitialized();
            
        try {
            // The trailing newline lets the loop below find every line. "a\nb" becomes "a\nb\n",
            // so history receives "a" and then "b".
            s = s + "\n";
            sCWDoc.insertAtPrompt(s);
        } catch (Exception exception) {
            Log.logException(exception);
        }

        // Points just past the appended newline, where the next prompt goes.
        newCaretLoc = sCWDoc.getAfterThePrompt() + s.length();
        if (s != null) {
            //  only add to history if not whitespace.
            sHandyIterator.setText(s);
            if (!isWhitespace(sHandyIterator)) {
                int ns, oc;

                // ns marks the start of the current line and oc the next newline. Text after the
                // last newline is ignored, and empty lines such as the middle of "a\n\nb\n" are
                // skipped.
                for (ns = 0, oc = -1; ns < s.length()
                                   && (oc = s.indexOf('\n', ns)) != -1;
                           ns = oc + 1) {
                    String tmp = s.substring(ns, oc);

                    if (tmp.length() > 0)
                        CmdHistory.getInstance().add(tmp);
                }
                // Only non-whitespace input switches to Prompt.NULL_PROMPT; blank input keeps the
                // prompt in use.
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            }
        }
        // Runs whether or not anything was added, so the next history lookup starts from a reset
        // state.
        CmdHistory.getInstance().reset();
        try {
            sCWDoc.insertPrompt(newCaretLoc);
        } catch (BadLocationException be) {
            Log.logException(be);
        }
    }

    /**
     * True for empty text, since the loop never runs. Used to keep blank commands out of history.
     */
    static boolean isWhitespace(CharacterIterator ci) {
        for (char c = ci.first(); c != CharacterIterator.DONE; c = ci.next()) {
            if (!Character.isWhitespace(c))
                return false;
        }
        return true;
    }

    /**
     * Submits the text from the end of the prompt up to newCaretLoc. It drops a typeahead prompt,
     * ensures a trailing newline, adds each non-empty line to history, and evaluates the text. It
     * then inserts a new prompt and resets the undo manager. A failure while preparing the text
     * logs the error and returns without evaluating; a failure inserting the new prompt returns
     * before the undo reset.
     */
    static void sendCurrentCommand(int newCaretLoc) {
        Assert._assert(EventQueue.isDispatchThread());

        // Drop a typeahead prompt and make sure the command ends with a newline
        try {
            // Replacing the typeahead prompt shortens the text before the command by that prompt's
            // length. newCaretLoc is reduced by the same amount so it still marks the end of the
            // command.
            if (sCWDoc.getInUsePrompt() == Prompt.TYPEAHEAD_PROMPT) {
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                sCWDoc.replacePrompt();
                newCaretLoc -= Prompt.TYPEAHEAD_PROMPT.length();
            }

            int ofs0 = sCWDoc.getAfterThePrompt();
            // Example: the prompt ends at 100 and newCaretLoc is 103, so len is 3 and tmp0 is the
            // three typed characters.
            int len = newCaretLoc - ofs0;

            String tmp0 = sCWDoc.getText(ofs0, len);

            // With "x=1" and no newline, one is inserted at 103 and newCaretLoc becomes 104. The
            // splitting loop below only collects lines that end in a newline.
            if (tmp0 == null || !tmp0.endsWith("\n")) {
                sCWDoc.insertString(newCaretLoc, "\n", null);
                newCaretLoc++;
            }
        } catch (BadLocationException be) {
            Log.logException(be);
            return;
        }

        String s = null;
        try {
            // Re-reads the text because the prompt end and length may have changed above; s now
            // ends with the newline.
            s = sCWDoc.getText(sCWDoc.getAfterThePrompt(),
                               newCaretLoc - sCWDoc.getAfterThePrompt());
        } catch (Exception exception) {
            Log.logException(exception);  
        }

        if (s != null) {
            //  Don't add to history if string is pure whitespace.
            sHandyIterator.setText(s);
            if (!isWhitespace(sHandyIterator)) {
                int ns, oc;

                for (ns = 0, oc = -1; ns < s.length()
                                   && (oc = s.indexOf('\n', ns)) != -1;
                           ns = oc + 1) {
                    String tmp = s.substring(ns, oc);

                    // Lines sent while in bang mode are evaluated but not recorded in history.
                    if (tmp.length() > 0 && !CmdWinMLIF.isInBangMode()) {
                        CmdHistory.getInstance().add(tmp);
                    }
                }
                sCWDoc.setPrompt(Prompt.NULL_PROMPT);
            } else {
                // A blank command clears the prompt only during initialization; it is still passed
                // to doEval below.
                if (CmdWinMLIF.isInitializing()) {
                    sCWDoc.setPrompt(Prompt.NULL_PROMPT);
                }
            }

            // Receives the whole text, newline included, even when it is only whitespace.
            CmdWinMLIF.doEval(s);
        }
        CmdHistory.getInstance().reset();

        try {
            // The new prompt goes where the submitted text now ends.
            sCWDoc.insertPrompt(newCaretLoc);
        } catch (BadLocationException be) {
            Log.logException(be);
            return;
        }

        //  reset the undoManager.
        sCmdWinUndoMgr.reset();
    }

    /**
     * Base for every action here. getTextComponentIfNull substitutes the command window view
     * whenever the event yields no text component.
     */
    private static abstract class CWTextAction extends MTextAction {
        public CWTextAction(String name) {
            super(name);
        }

        public CWTextAction(String name, Icon icon) {
            super(name, icon);
        }

        public CWTextAction(String name, Icon icon, boolean setAccText) {
            super(name, icon, setAccText);
        }

        protected JTextComponent getTextComponentIfNull(ActionEvent e) {
            JTextComponent c = getTextComponent(e);

            if (c == null) {
                c = XCmdWndView.getInstance();
            }
            return c;
        }
    }

    /**
     * Home and Shift+Home. On the command line, these stop at the end of the prompt instead of the
     * start of the line.
     */
    private static class CWBeginLineAction extends CWTextAction {
        private boolean fSelect;

        public CWBeginLineAction(String name, boolean select) {
            super(name);

            fSelect = select;
        }

        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.navigate(DefaultEditorKit.beginLineAction);
                return;
            }

            Caret caret = getTextComponentIfNull(e).getCaret();

            // At or before the prompt, the stock action runs. After it, the caret goes to the
            // first offset after the prompt; with fSelect, moveCaretPosition extends the selection
            // from the existing mark.
            if (sCWDoc.isInOrBeforeThePrompt(caret.getDot())) {
                Action defaultAction = null;

                defaultAction = getDefaultActionByName(fSelect ?
                                        DefaultEditorKit.selectionBeginLineAction :
                                        DefaultEditorKit.beginLineAction);
                defaultAction.actionPerformed(e);
            } else {
                if (fSelect) {
                    getTextComponentIfNull(e).moveCaretPosition(sCWDoc.
                                    getAfterThePrompt());
                } else {
                    getTextComponentIfNull(e).setCaretPosition(sCWDoc.
                                    getAfterThePrompt());
                }
            }
        }
    }

    /**
     * Forward delete that beeps instead of deleting when the insertion point is in or before the
     * prompt.
     */
    private static class CWDeleteNextCharAction extends CWTextAction {
        CWDeleteNextCharAction() {
            super(MJUtilities.intlString("menuitem.Delete"));
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, deleteNextCharAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            Caret caret = getTextComponentIfNull(e).getCaret();
            // Runs before the position is read. For an XCaret, the insertion dot is used in place
            // of getDot.
            XCaret.adjustSelection(caret);
            int location = caret.getDot( );
            if (caret instanceof XCaret)
                location = ((XCaret)caret).getInsertDot();
            if (sCWDoc.isInOrBeforeThePrompt(location)) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                getDefaultActionByName(DefaultEditorKit.
                                       deleteNextCharAction).actionPerformed(e);
            }   
        }
    }

    /**
     * Backspace that refuses to erase into the prompt.
     */
    private static class CWDeletePrevCharAction extends CWTextAction {
        CWDeletePrevCharAction() {
            super(DefaultEditorKit.deletePrevCharAction);
        }

        public void actionPerformed(ActionEvent e) {
            Caret caret = getTextComponentIfNull(e).getCaret();
            XCaret.adjustSelection(caret);
            int location = caret.getDot( );
            int markLocation = caret.getMark();
            if (caret instanceof XCaret)
                location = ((XCaret)caret).getInsertDot();
            // Tests location - 1, the character that would be removed. With the prompt ending at
            // 100 and the caret at 100, offset 99 lies in the prompt, so it beeps. When dot and
            // mark differ, the stock action runs and deletes the selection.
            if (sCWDoc.isInOrBeforeThePrompt(location - 1) && 
                    location == markLocation) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                getDefaultActionByName(DefaultEditorKit.
                                       deletePrevCharAction).actionPerformed(e);
            }   
        }
    }

    /**
     * Routes page and caret-jump keys to the tab action while it is active; otherwise the stock
     * action registered under the same name runs.
     */
    private static class CWNavigationAction extends CWTextAction {
        private String name = null;

        public CWNavigationAction(String name) {
            super(name);
            this.name = name;
        }

        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.navigate(name);
                return;
            }
            getDefaultActionByName(name).actionPerformed(e);
        }
    }

    /**
     * Follows a hyperlink under the caret's screen location; anywhere else it does nothing.
     */
    private static class CtrlReturnAction extends CWTextAction {
        public CtrlReturnAction() {
            super(ctrlReturnAction);
        }

        public void actionPerformed(ActionEvent e) {
            Point pt = XCaret.getInstance().getLocation();

            if (sCWDoc.isClickInHyperLink(pt)) {
                sCWDoc.goToHyperLink(pt);
            }
        }
    }

    /**
     *  Action that sends the command on the prompt line.  Any selected text
     *  is first appended to the end of the prompt line.
     */
    private static class CWReturnAction extends CWTextAction {
        public CWReturnAction() {
            super(insertBreakAction);
        }

        /**
         * Enter. Any selected text is copied to the end of the prompt line first, so selecting
         * earlier output and pressing Enter submits it along with the typed command.
         */
        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.enter(e);
                return;
            }
            JTextComponent target = getTextComponentIfNull(e);
            // Insert the selected string at the line where the prompt is.
            String s = target.getSelectedText();
            
            if ((s != null) && (s.length() != 0)) {
                try {
                    // Insertion errors are ignored and the command is still sent.
                    sCWDoc.insertString(sCWDoc.getPromptLineEndOffset(false), s, null);
                } catch (Exception exception) {
                }
            }
            
            // The prompt line end is read again after the insertion, so it includes the appended
            // selection.
            target.setCaretPosition(sCWDoc.getPromptLineEndOffset(false));
            sendCurrentCommand(sCWDoc.getPromptLineEndOffset(false));
        }
    }

    /**
     * Undo and redo act on the shared undo manager; both actions start disabled.
     */
    private static class CWUndoAction extends CWTextAction {
        CWUndoAction() {
            super(MJUtilities.intlString("action.Undo"));

            setButtonOnlyIcon(AbstractUndoAction.ICON);

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, undoAction);
            registerAccelerator();
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            sCmdWinUndoMgr.undo();
        }
    }

    private static class CWRedoAction extends CWTextAction {
        CWRedoAction() {
            super(MJUtilities.intlString("action.Redo"));

            setButtonOnlyIcon(AbstractRedoAction.ICON);

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, redoAction);
            registerAccelerator();
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            sCmdWinUndoMgr.redo();
        }
    }

    /**
     * Deletes from the caret to the end of the line, placing the text on the clipboard.
     */
    private static class CWKillCutAction extends CWTextAction {
        CWKillCutAction() {
            super(killCutAction);
        }

        public void actionPerformed(ActionEvent e) {
            // Requires an XCaret; any other caret type throws ClassCastException here.
            XCaret caret = (XCaret)getTextComponentIfNull(e).getCaret();

            int location = caret.getDot();

            if (sCWDoc.isInOrBeforeThePrompt(location)) {
                Toolkit.getDefaultToolkit().beep();
            } else {  
                // Clears any existing selection first so the end-of-line selection runs from the
                // caret. Then the stock cut removes exactly that span.
                caret.removeSelection();
                getDefaultActionByName(DefaultEditorKit.
                    selectionEndLineAction).actionPerformed(e);
                getDefaultActionByName(DefaultEditorKit.
                    cutAction).actionPerformed(e);
            }   
        }
    }

    /**
     * Disabled no-op; binding a keystroke to "no-action" makes that key do nothing.
     */
    private static class DummyAction extends CWTextAction {
        DummyAction() {
            super(dummyAction);
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {}
    }

    private static class EvaluateAction extends CWTextAction {
        EvaluateAction() {
            super(evaluateSelection);
        }

        /**
         * Removes prompt text from the selection before executing it, so copied lines that include
         * a prompt run as commands.
         */
        public void actionPerformed(ActionEvent e) {
            String cmd = getTextComponentIfNull(e).getSelectedText();
            cmd = Prompt.stripPrompts(cmd);
            XCaret.combineCarets();
            CmdWinMLIF.doExecuteCommand(cmd);
        }
    }

    private static class HelpAction extends CWTextAction {
        HelpAction() {
            super(helpOnSelection);
        }

        /**
         * Builds a call such as doc('plot'); from the selection "plot" and evaluates it.
         */
        public void actionPerformed(ActionEvent e) {
            CmdWinMLIF.doEval("doc('" +
                getTextComponentIfNull(e).getSelectedText() +
                "');");
            XCaret.combineCarets();
        }
    }

    private static class OpenSelAction extends CWTextAction {
        OpenSelAction() {
            super(openSelection);
        }

        public void actionPerformed(ActionEvent e) {
            // The quoted name goes into both branches. For "foo" the evaluated text is try
            // open('foo'); catch edit('foo'); end.
            String name = StringUtils.quoteSingleQuotes(
                              getTextComponentIfNull(e).getSelectedText());

            CmdWinMLIF.doEval("try open('" + name + "'); catch edit('" + name +
                "'); end"); 
            XCaret.combineCarets();
        }
    }

    static class PrintAction extends CWTextAction {
        PrintAction() {
            super(MJUtilities.intlString("action.Print"));

            setButtonOnlyIcon(AbstractPrintAction.ICON);

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, print);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            // false prints the whole window; PrintSelectionAction passes true to print only the
            // selection.
            XCmdWndView.getInstance().print(false);
        }
    }

    static class PrintSelectionAction extends CWTextAction {
        PrintSelectionAction() {
            super(MJUtilities.intlString("menuitem.PrintSelection"));

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, printSelection);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            XCmdWndView.getInstance().print(true);
        }
    }

    static class PageSetupAction extends CWTextAction {
        PageSetupAction() {
            super(MJUtilities.intlString("menuitem.PageSetup"));

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, pageSetup);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            XCmdWndView.getInstance().showPageSetupDialog();
        }
    }

    private static class CWEscAction extends CWTextAction {
        CWEscAction() {
            super(escAction);
        }

        /**
         * Escape: inside the tab action it closes that; otherwise, with the caret in or before the
         * prompt, only XCaret.combineCarets runs, and after the prompt the current prompt line is
         * removed.
         */
        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.escape(e);
                return;
            }
            try {
               Caret caret = getTextComponentIfNull(e).getCaret();
               if (sCWDoc.isInOrBeforeThePrompt(caret.getDot())) {
                   XCaret.combineCarets();
               } else { 
                   sCWDoc.removeCurrentPromptLine(); 
               }
            } catch (BadLocationException be) {
                Log.logException(be);
            } 
        }
    }

    private static class CWCtrlCAction extends CWTextAction {
        CWCtrlCAction() {
            super(ctrlcAction);
        }

        /**
         * Ctrl-C copies when the copy action is enabled; otherwise it interrupts. The flag set
         * before each branch records which path the keystroke took.
         */
        public void actionPerformed(ActionEvent e) {
            Action copyAction = getActionByName(CmdWinEditorKit.copyAction);

            /* 
             * Copy if there is something to copy; otherwise control-c
             * interrupts.
             */
            if (copyAction.isEnabled()) {
                CmdWinMLIF.setIsKeyStrokeCopy(true);
                copyAction.actionPerformed(e);
            } else {
                if (sCWTabAction.isActive()) {
                    sCWTabAction.navigate(ctrlcAction);
                    return;
                }
                CmdWinMLIF.setIsKeyStrokeCopy(false);
                XCaret.combineCarets();
                // In bang mode on Windows, the first character of the action command is sent
                // through sendUnPausedMessage in place of an interrupt.
                if (CmdWinMLIF.isInBangMode() && PlatformInfo.isWindows()){
                    CmdWinMLIF.sendUnPausedMessage(e.getActionCommand().charAt(0));
                } else {
                    CmdWinMLIF.sendInterruptMsg();
                }
            }
        }
    }

    private static class CWBreakAction extends CWTextAction {
        CWBreakAction() {
            super(breakAction);
        }

        public void actionPerformed(ActionEvent e) {
            // Only Windows and Mac send the interrupt; on other platforms the action does nothing.
            if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
                XCaret.combineCarets();
                CmdWinMLIF.sendInterruptMsg();
            }
        }
    }

    private static class CWCopyAction extends CWTextAction {
        CWCopyAction() {
            super(MJUtilities.intlString("action.Copy"));
            setButtonOnlyIcon(AbstractCopyAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, copyAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            getTextComponentIfNull(e).copy();
        }

        /**
         * Chooses the copy accelerator by key scheme: Ctrl+C with Windows bindings, Alt+W on other
         * non-Mac systems, and on Mac the first stroke of the old binding. Any multi-stroke
         * sequence is cleared. oldKeyBinding must hold at least one stroke.
         */
        public void keyBindingChanged(final KeyBinding oldKeyBinding, final KeyBinding newKeyBinding)
        {
            KeyStroke oldKeyStroke = (KeyStroke) oldKeyBinding.fStrokeList.get(0);
            KeyStroke newKeyStroke;
            if (XCmdWndView.isWindowsKeybindingsSet()) {
                newKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
            } else if (!PlatformInfo.isMacintosh()) {
                newKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK);
            } else {
                newKeyStroke = oldKeyStroke;
            }
            setAccelerator(newKeyStroke);
            setAcceleratorSequence(null);
        }
    }

    private static class CWCutAction extends CWTextAction {
        CWCutAction() {
            super(MJUtilities.intlString("action.Cut"));

            setButtonOnlyIcon(AbstractCutAction.ICON);

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, cutAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            // Wrapping the stock cut in an edit group collects its document changes into one group
            // in the undo manager. endEditGroup must follow every startEditGroup.
            sCmdWinUndoMgr.startEditGroup();
            // "cut-to-clipboard" is the stock Swing cut, taken from the default table.
            getDefaultActionByName("cut-to-clipboard").actionPerformed(e);
            sCmdWinUndoMgr.endEditGroup();
        }
    }

    private static class CWPasteAction extends CWTextAction {
        CWPasteAction() {
            super(MJUtilities.intlString("action.Paste"));

            setButtonOnlyIcon(AbstractPasteAction.ICON);

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, pasteAction);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            // Same grouping as cut, so a multi-line paste is collected as one group.
            sCmdWinUndoMgr.startEditGroup();
            getTextComponentIfNull(e).paste();
            sCmdWinUndoMgr.endEditGroup();
        }
    }

    /**
     * Down arrow. With the arrow-navigation preference set, the caret moves down a line instead of
     * recalling history.
     */
    private static class CWDownHistoryAction extends CWTextAction {
        CWDownHistoryAction() {
            super(cwDownHistory);
        }

        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.navigate(DefaultEditorKit.downAction);
                return;
            }
            if (CmdWinPrefs.getNavigateWithArrows()) {
                getDefaultActionByName( DefaultEditorKit.
                    downAction).actionPerformed(e);
                return;
            }
            XCaret.combineCarets();
            insertCommandFromHistory(true);
        }
    }

    /**
     * Key-only history actions ignore the arrow-navigation preference and always recall history.
     */
    private static class HistoryPrevKeyAction extends CWTextAction {
        HistoryPrevKeyAction() {
            super(historyPrevKeyAction);
        }

        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.navigate(DefaultEditorKit.upAction);
                return;
            }
            XCaret.combineCarets();
            insertCommandFromHistory(false);
        }
    }

    private static class HistoryNextKeyAction extends CWTextAction {
        HistoryNextKeyAction() {
            super(historyNextKeyAction);
        }

        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.navigate(DefaultEditorKit.downAction);
                return;
            }
            XCaret.combineCarets();
            insertCommandFromHistory(true);
        }
    }

    private static class CWUpHistoryAction extends CWTextAction {
        CWUpHistoryAction() {
            super(cwUpHistory);
        }

        public void actionPerformed(ActionEvent e) {
            if (sCWTabAction.isActive()) {
                sCWTabAction.navigate(DefaultEditorKit.upAction);
                return;
            }
            if (CmdWinPrefs.getNavigateWithArrows()) {
                getDefaultActionByName(DefaultEditorKit.
                    upAction).actionPerformed(e);
                return;
            }
            XCaret.combineCarets();
            insertCommandFromHistory(false);
        }
    }

    /**
     * Double-click word selection that treats dots as field separators.
     */
    static class SelectWordAction extends CWTextAction {
        SelectWordAction() {
            super(selectWordAction);
        }

        public void actionPerformed(ActionEvent e) {
            selectWord(e, getTextComponentIfNull(e));
        }
    }

    /**
     * Selects one dot-separated field of the word at the caret. For "a.bc.d" at offsets 0-6, the
     * caret at 0 selects "a", at 2 selects "bc", at 5 selects "d", and at 1 or 4 selects only that
     * dot. A word with no dot, or a lone ".", is selected whole. A BadLocationException gives
     * look-and-feel error feedback.
     */
    private static void selectWord(ActionEvent e, JTextComponent comp) {
            if (comp != null) {
                int offs;
                int start, end;

                try {
                    offs = comp.getCaretPosition();
                    start = Utilities.getWordStart(comp, offs);
                    end = Utilities.getWordEnd(comp, offs);
                    String s = comp.getText(start, end - start);

                    int index0 = -1, index1;
                    index1 = s.indexOf('.');
                    // index1 and index0 are consecutive dots. The loop slides this pair right
                    // until the caret offset, relative to start, falls in [index1, index0).
                    if(index1 != -1 && !s.equals(".")) {
                        if(index1 < s.length())
                            index0 = s.indexOf('.',index1+1);
                        // Select the field between the dots around the caret
                        while(index0 != -1) {
                            // Caret on the left dot selects just that dot; inside the field
                            // selects the text between the two dots. In "a.bc.d", offset 2 selects
                            // offsets 2-4, "bc".
                            if((offs-start >= index1) && (offs-start < index0)) {
                                if(( (offs-start) == index1)) {
                                    (comp).setCaretPosition(start+index1);
                                    (comp).moveCaretPosition(start+index1+1);
                                    return;
                                } else {
                                    (comp).setCaretPosition(start+index1+1);
                                    (comp).moveCaretPosition(start+index0);
                                    return;
                                }
                            }
                            // When no further dot exists, index0 becomes -1 and index1 keeps its
                            // old value, which ends the loop.
                            int prev = index0;
                            if(index1 < s.length())
                                index0 = s.indexOf('.',index0+1);
                            else
                                index0 = -1;
                            if(index0 != -1)
                                index1 = prev;
                        }
                        // The caret is past the first dot but was not matched above, so it sits on
                        // the last dot or in the last field. start advances one character at a
                        // time until the remaining text holds no dot, unless it reaches a dot
                        // exactly at the caret.
                        if(offs-start > s.indexOf('.')) {
                            while(s.indexOf('.') != -1) {
                                // In "a.bc.d" with the caret at 4, start advances to 4, where the
                                // text ".d" begins with the dot, so only that dot is selected.
                                if((start == offs) && (s.charAt(0) == '.')) {
                                    (comp).setCaretPosition(start);
                                    (comp).moveCaretPosition(start+1);
                                    return;
                                } else {
                                    start++;
                                }
                                s = comp.getText(start, end - start);
                            }
                        }
                        (comp).setCaretPosition(start);
                        // From here start is either the word start (caret before the first dot) or
                        // just past the last dot. The selection ends at the next dot, or at end
                        // when none remains, so "a.bc.d" with the caret at 0 selects "a".
                        String onlyVar = comp.getText(start, end - start);
                        int dotLocation = onlyVar.indexOf('.');
                        int moveDest = end;
                        if((dotLocation != -1) && (dotLocation < onlyVar.length()))
                            moveDest =  start + dotLocation;
                        (comp).moveCaretPosition(moveDest);
                    } else {
                        (comp).setCaretPosition(start);
                        (comp).moveCaretPosition(end);
                    }
                } catch (BadLocationException bl) {
                    UIManager.getLookAndFeel().provideErrorFeedback(comp);
                }
            }
    }

    private static class DropLineAction extends CWTextAction {
        DropLineAction() {
            super(dropLine);
        }

        /**
         * Inserts a newline at the caret without submitting anything; it beeps at or before the
         * prompt. The caret must be an XCaret.
         */
        public void actionPerformed(ActionEvent ae) {
            try {
                int dot;
                JTextComponent comp = getTextComponentIfNull(ae);
                
                dot = ((XCaret)comp.getCaret()).getDot();
                if (sCWDoc.isInOrBeforeThePrompt(dot))
                    Toolkit.getDefaultToolkit().beep();
                else
                    sCWDoc.insertString(dot, "\n", null);
            } catch (BadLocationException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Gives the stock select-all a localized name, context and registered accelerator; the work is
     * done by the stock action.
     */
    private static class CWSelectAllAction extends CWTextAction {
        CWSelectAllAction() {
            super(MJUtilities.intlString("menuitem.SelectAll"));

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, "select-all");
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            getDefaultActionByName("select-all").actionPerformed(e);
        }
    }

    public static class FindAction extends CWTextAction {
        FindAction() {
            super(MJUtilities.intlString("action.Find"));

            setButtonOnlyIcon(AbstractFindAction.ICON);

            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, findString);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            XCmdWndView.getInstance().invokeFindDialog();
        }
    }

    /**
     * One class serves both directions; fForward is passed to the view when a search starts.
     */
    public static class IncrementalSearchAction extends CWTextAction {
        private boolean fForward = true;

        IncrementalSearchAction(String s, boolean isForward) {
            super(s);
            fForward = isForward;
            setButtonOnlyIcon(AbstractFindAction.ICON);
            putValue("ActionContext", sCONTEXT);
            putValue(Action.ACTION_COMMAND_KEY, s);
            registerAccelerator();
        }

        public void actionPerformed(ActionEvent e) {
            XCmdWndView.getInstance().startIncSearch(fForward);
        }
    }

    /**
     * Replaces the prompt line with a history entry matched by prefix. Typing "pl" and pressing up
     * resets the history, searches with "pl", and records the result with prefix "pl". Pressing up
     * again with the line unchanged keeps searching with "pl" rather than the recalled text. A
     * null result only beeps; an empty result beeps and clears the line without updating the
     * stored command.
     */
    private static void insertCommandFromHistory(boolean next) {
        try {
            sCWDoc.getCurrentPromptLine(sSegmentForHistory);

            String prompt = sSegmentForHistory.toString();
            String p;
            
            // If the user has edited the recalled line, it no longer matches, so the history is
            // reset and the edited text becomes the new prefix.
            if (prompt.equals(sLastHistoryCmd))
                p = sLastCommandPrefixForHistory;
            else {
                CmdHistory.getInstance().reset();
                p = prompt;
            }

            String line;

            if (next) {
                line = (String)CmdHistory.getInstance().next(p);
            } else {
                line = (String)CmdHistory.getInstance().previous(p);
            }

            // Null leaves the prompt line untouched.
            if (line == null) { 
                Toolkit.getDefaultToolkit().beep();
            } else if (line.equals("")) {
                Toolkit.getDefaultToolkit().beep();
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(line);
            } else {
                // Recorded before the line is replaced, so the next call can recognise the line as
                // its own recall.
                sLastHistoryCmd = line;
                sLastCommandPrefixForHistory = p;
                sCWDoc.removeCurrentPromptLine();
                sCWDoc.insertAtPrompt(line);
            } 
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }
}
