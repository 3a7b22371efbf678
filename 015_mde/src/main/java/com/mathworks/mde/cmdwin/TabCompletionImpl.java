/*
 * Connects the shared tab completion to the single command window view, and supplies its
 * component, scroll pane, key forwarding and enablement from keyboard preferences. Completion text
 * starts at the document offset just after the prompt, and the default insert-tab action serves as
 * the fallback.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlwidgets.tabcompletion.AbstractTabCompletionImpl;
import com.mathworks.services.KeyboardPrefs;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class TabCompletionImpl extends AbstractTabCompletionImpl {
    
    public JTextComponent getComponent() {
        return XCmdWndView.getInstance();
    }
    
    public int getTabCompletionStartOffset() {
        return ((CmdWinDocument)getComponent().getDocument()).getAfterThePrompt();
    }
    
    public JScrollPane getScrollPane() {
        return ((XCmdWndView)getComponent()).getScrollPane();
    }
    
    public void processKey(KeyEvent event) {
        ((XCmdWndView)getComponent()).processKeyEvent(event);
    }
    
    public boolean isTabCompletionEnabled() {
        return KeyboardPrefs.isCmdWinTabCompletionEnabled();
    }
    
    public ActionListener getDefaultInsertTabAction() {
        return CmdWinEditorKit.getDefaultActionByName(DefaultEditorKit.insertTabAction);
    }
    
    public boolean isComposing() {
        // Any caret other than XCaret on the view is reported as composing.
        return !(getComponent().getCaret() instanceof XCaret);
    }

    public void tabCompletionStarted() {
        XCaret caret = (XCaret)XCmdWndView.getInstance().getCaret();
        CmdWinDocument cmdWinDoc = (CmdWinDocument)getComponent().getDocument();
        // A caret inside or before the prompt is moved to the insert dot first, so that completion
        // works in the editable command line.
        if (cmdWinDoc.isInOrBeforeThePrompt(caret.getDot())) {
            caret.setDot(caret.getInsertDot());
        }
    }
}
