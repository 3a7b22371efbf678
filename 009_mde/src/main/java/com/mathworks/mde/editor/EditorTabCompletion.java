/*
 * Connects tab completion to whichever editor view is active. Each method looks up the active view
 * again on every call, so results follow the current editor. Completion is always enabled, starts
 * at offset 0 and supplies no default insert-tab action.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.text.STPInterface;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class EditorTabCompletion implements TabCompletionInterface
{
    public EditorTabCompletion()
    {
    }

    public int getTabCompletionStartOffset()
    {
        return 0;
    }


    public ActionListener getDefaultInsertTabAction()
    {
        return null;
    }

    /**
     * Return true if the target text component is currently in a composing mode
     * (i.e. the user has started typing an IME sequence).
     */
    public boolean isComposing()
    {
      // Unlike getComponent, this does not check for a null text pane.
      return getSyntaxTextPane().isComposing();
    }


    public JScrollPane getScrollPane()
    {
        // Returns the nearest JScrollPane ancestor of the active text component, or null if there
        // is none.
        return (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, getComponent());

    }

    public void processKey(KeyEvent e)
    {
        // Assumes the active pane is an EditorSTPMultiView; any other type throws
        // ClassCastException.
        final EditorSTPMultiView multiView = ((EditorSTPMultiView)getSyntaxTextPane());
        multiView.processKeyEvent(e);
    }

    /**
    * Returns the SyntaxTextPane for the selected editor content.
    **/
    private static STPInterface getSyntaxTextPane()
    {
        // Resolved again on each call, so it always reflects the currently active editor view.
        return EditorViewClient.getActiveEditorView().getSyntaxTextPane();
    }

    public JTextComponent getComponent()
    {
        final STPInterface syntaxTextPane = getSyntaxTextPane();
        return (syntaxTextPane == null) ? null : syntaxTextPane.getActiveTextComponent();
    }


    public boolean isTabCompletionEnabled()
    {
        //always allow tab completion
        return true;
    }

    public void tabCompletionStarted()
    {
    }

    public Context getKeybindingContext() {
        // Key bindings are looked up by the "MATLABEditor" context name.
        return MatlabKeyBindings.getManager().getContext("MATLABEditor");
    }
}
