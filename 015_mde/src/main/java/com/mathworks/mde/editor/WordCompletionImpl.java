/*
 * Adapts the active editor to the tab-completion interface. Every method fetches the syntax text
 * pane from the currently active editor view on each call, so answers follow whichever editor is
 * active at that moment and nothing is cached between calls.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MTokenUtils;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;

class WordCompletionImpl implements TabCompletionInterface {
    public ActionListener getDefaultInsertTabAction()   { return null; }
    public JTextComponent getComponent()                { return getSyntaxTextPane().getActiveTextComponent(); }
    public int getTabCompletionStartOffset() {
    	// Completion starts at the offset MTokenUtils.getMLineStart gives for the caret, not at
    	// the caret itself.
    	int pos = getSyntaxTextPane().getCaretPosition();
		try {
			assert(getSyntaxTextPane().getDocument() instanceof BaseDocument);
			// The cast needs the document to be a BaseDocument; the assert checks this only when
			// assertions are enabled.
			return MTokenUtils.getMLineStart((BaseDocument)getSyntaxTextPane().getDocument(), pos);
		} catch (BadLocationException e) {
			Log.logException(e);
		}
    	// If the line start cannot be found, the error is logged and the caret position is used
    	// instead.
    	return pos;
    }
    public boolean isComposing()                        { return getSyntaxTextPane().isComposing(); }
    public boolean isTabCompletionEnabled()             { return true; }
    /**
     * SwingUtilities returns null when the component has no JScrollPane ancestor.
     */
    public JScrollPane getScrollPane()                  { return (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, getComponent()); }
    /**
     * The active pane must be an EditorSTPMultiView or this cast throws ClassCastException.
     */
    public void processKey(KeyEvent k)                  { ((EditorSTPMultiView)getSyntaxTextPane()).processKeyEvent(k); }
    public void tabCompletionStarted()					{ }
    private static STPInterface getSyntaxTextPane()     { return EditorViewClient.getActiveEditorView().getSyntaxTextPane(); } 
}
