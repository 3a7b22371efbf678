/*
 * An editor multi-view text pane whose primary pane is an EditorSyntaxTextPane; data-tip and
 * key-provider calls go to that primary pane, and split calls go to the split support inherited
 * from SyntaxTextPaneMultiView.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneMultiView;

import java.awt.event.KeyEvent;

class EditorSTPMultiView extends SyntaxTextPaneMultiView implements EditorSTPInterface {

    protected SyntaxTextPane createPrimarySTP() {
        return new EditorSyntaxTextPane();
    }

    protected void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    /**
     * The cast relies on fPrimaryPane being the pane built by createPrimarySTP, which must
     * implement EditorSTPInterface for this call to succeed.
     */
    public void setDataTipsEnabled(boolean enabled) {
        ((EditorSTPInterface)fPrimaryPane).setDataTipsEnabled(enabled);
    }
    
    void setSplitLocation(int target, double location) {
        // Only split targets 1 and 2 are accepted
        if (target != 1 && target != 2) return;
        splitAndSetDividerLocation(target, location);
    }

    double getSplitLoction() {
        return getSplitDividerLocation();
    }

    public void setPreferenceKeyProvider(SyntaxTextPane.UniqueKeyProvider stp) {
        fPrimaryPane.setUniqueKeyProvider(stp);
    }
}
