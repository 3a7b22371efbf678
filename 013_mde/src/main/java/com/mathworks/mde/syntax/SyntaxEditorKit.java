/*
 * Provides a Swing editor kit whose documents are syntax highlighted and whose typing and delete
 * keys re-indent the lines an edit affects. The first construction stores the stock styled-kit
 * actions for typed keys, delete-next and delete-previous in shared static fields. Replacement
 * actions registered under those same names wrap the stored defaults. Each wrapper asks the pane's
 * Indenter for a line's contribution before and after running the default, and uses any change to
 * decide which lines to re-indent. Install makes the indenting action the keymap default, and
 * deinstall restores the stored one.
 */
package com.mathworks.mde.syntax;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;

/**
 * A swing <code>EditorKit</code> that provides an indenting and syntax
 * highlighted <code>Document</code>.
 *
 */

public class SyntaxEditorKit extends StyledEditorKit {
    /**
     * Name under which the selection-indenting action is registered, so it can be found among
     * getActions or bound in a keymap.
     */
    public static final String indentSelectionAction = "indent-selection";

    protected static Action sKeyTypedAndIndentAction = new KeyTypedAndIndentAction();
    protected static Action sIndentSelectionAction = new IndentSelectionAction(); 
    /**
     * These share their names with stock actions, so TextAction.augmentList in getActions lets
     * them replace those entries.
     */
    protected static Action[] sActions = { new DeleteNextAndIndentAction(),
        new DeletePrevAndIndentAction(), sIndentSelectionAction};
    protected static Action sDefaultKeyTypedAction;
    protected static Action sDefaultDeleteNextAction;
    protected static Action sDefaultDeletePrevAction;
    /**
     * Handed to every SyntaxDocument this kit creates.
     */
    protected SyntaxHighlighter fHighlighter;

    protected SyntaxEditorKit(SyntaxHighlighter hl) {
        fHighlighter = hl;
        // The defaults are static and captured only once, by the first instance. They come from
        // super.getActions, so they are the stock actions and not the wrappers in sActions.
        if (sDefaultKeyTypedAction == null) {
            Action[] actionList = super.getActions();
            sDefaultKeyTypedAction = findByName(actionList, "default-typed");
            sDefaultDeleteNextAction = findByName(actionList, "delete-next");
            sDefaultDeletePrevAction = findByName(actionList, "delete-previous");
        }
    }

    /**
     * Creates an empty syntax-highlighting <code>Document</code>.
     */
    public Document createDefaultDocument() {
        return new SyntaxDocument(fHighlighter);
    }
    
    public static Action getIndentSelectionAction() {
        return sIndentSelectionAction;
    }

    public void install(JEditorPane c) {
        super.install(c);
        // The keymap default action handles typed characters that have no explicit key binding, so
        // every plain keystroke goes through the indenting wrapper.
        c.getKeymap().setDefaultAction(sKeyTypedAndIndentAction);
    }

    public void deinstall(JEditorPane c) {
        // Puts back the stored stock action so the keymap no longer refers to the wrapper after
        // this kit is removed.
        c.getKeymap().setDefaultAction(sDefaultKeyTypedAction);
        super.deinstall(c);
    }

    public Action[] getActions() {
        Action[] textActions = super.getActions();
        return TextAction.augmentList(textActions, sActions);
    }

    /**
     * Returns the first action whose NAME equals name, or null when none matches.
     */
    protected Action findByName(Action[] actionList, String name) {
        for (Action action : actionList) {
            String actionName = (String) action.getValue(Action.NAME);
            if (actionName.equals(name)) {
                return action;
            }
        }
        return null;
    }

    static class KeyTypedAndIndentAction extends TextAction {
        
        public KeyTypedAndIndentAction() {
            super("default-typed");
        }

        public void actionPerformed(ActionEvent e) {
            SyntaxTextPane textPane =
                (SyntaxTextPane)getTextComponent(e);
            Indenter indenter = textPane.getIndenter();
            if (indenter == null) {
                sDefaultKeyTypedAction.actionPerformed(e);
                return;
            }
            
            SyntaxDocument sd =
                (SyntaxDocument) textPane.getDocument();
            int currLine = sd.lineFromOffset
                (textPane.getCaretPosition() - 1);
            // The indenter is bound to this pane's document before any contribution is queried.
            indenter.setDocument(sd);
            int currContribution = indenter.contributionToCurr(currLine);
            sDefaultKeyTypedAction.actionPerformed(e);
            int startIndent;
            if (currContribution == indenter.contributionToCurr(currLine)) {
                // didn't affect our line
                startIndent = currLine + 1;
            } else {
                startIndent = currLine;
            }

            int endIndent = (e.getActionCommand().charAt(0) == '\n') ?
                currLine + 1 : currLine;
            if (startIndent <= endIndent) {
                indenter.indent(startIndent, endIndent);
            }
        }
    }
    
    static class DeleteNextAndIndentAction extends TextAction {

        public DeleteNextAndIndentAction() {
            super("delete-next");
        }

        public void actionPerformed(ActionEvent e) {
            SyntaxTextPane textPane = (SyntaxTextPane) getTextComponent(e);
            Indenter indenter = textPane.getIndenter();
            if (indenter == null) {
                sDefaultDeleteNextAction.actionPerformed(e);
                return;
            }
            SyntaxDocument sd = (SyntaxDocument) textPane.getDocument();
            // Forward delete acts at the caret, so the caret's own line is measured, not the line
            // before it.
            int currLine = sd.lineFromOffset(textPane.getCaretPosition());
            indenter.setDocument(sd);
            int currContribution = indenter.contributionToCurr(currLine);
            sDefaultDeleteNextAction.actionPerformed(e);
            if (currContribution != indenter.contributionToCurr(currLine)) {
                indenter.indent(currLine, currLine);
            }
        }
    }
    
    static class DeletePrevAndIndentAction extends TextAction {
        public DeletePrevAndIndentAction() {
            super("delete-previous");
        }

        public void actionPerformed(ActionEvent e) {
            SyntaxTextPane textPane = (SyntaxTextPane) getTextComponent(e);
            Indenter indenter = textPane.getIndenter();
            if (indenter == null) {
                sDefaultDeletePrevAction.actionPerformed(e);
                return;
            }
            SyntaxDocument sd = (SyntaxDocument) textPane.getDocument();
            int caretPosition = textPane.getCaretPosition();
            // we post-decrement below. this avoids having a line that's empty
            // look like it's on another line.
            int currLine = sd.lineFromOffset(caretPosition - 1);
            if (sd.getLineStart(currLine) == caretPosition) {
                if (currLine == 0) {
                    return;
                }
                currLine--;
            }
            indenter.setDocument(sd);
            int currContribution = indenter.contributionToCurr(currLine);
            sDefaultDeletePrevAction.actionPerformed(e);
            // Only the one measured line is re-indented, and only if its contribution changed.
            if (currContribution != indenter.contributionToCurr(currLine)) {
                indenter.indent(currLine, currLine);
            }
        }
    }
    
    static class IndentSelectionAction extends TextAction {
        public IndentSelectionAction() {
            super(indentSelectionAction);
        }

        public void actionPerformed(ActionEvent e) {
            SyntaxTextPane textPane =
                (SyntaxTextPane)getTextComponent(e);
            Indenter indenter = textPane.getIndenter();
            if (indenter == null) {
                return;
            }
            
            SyntaxDocument sd =
                (SyntaxDocument) textPane.getDocument();
            // With no selection, start equals end, so only the caret's line is indented.
            int start = textPane.getSelectionStart();
            int end = textPane.getSelectionEnd();
            int startLine = sd.lineFromOffset(start);
            int endLine = sd.lineFromOffset(end);
            indenter.setDocument(sd);
            indenter.indent(startLine, endLine);
        }
    }

}
