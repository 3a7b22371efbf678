package com.mathworks.mde.editor;

import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneMultiView;

import java.awt.event.KeyEvent;

/**
 * EditorSTPMultiView uses EditorSyntaxTextPane as the primary pane for all multi-view editor split windows.  Overrides of
 * EditorSyntaxTextPane behaviour for split windows belong in this class.
 */
class EditorSTPMultiView extends SyntaxTextPaneMultiView implements EditorSTPInterface
{
    /**
     * Returning EditorSyntaxTextPane here is what the cast in setDataTipsEnabled depends on.
     */
    protected SyntaxTextPane createPrimarySTP()
    {
        return new EditorSyntaxTextPane();
    }
    
    protected void processKeyEvent(final KeyEvent e)
    {
        super.processKeyEvent(e);
    }
    public void setDataTipsEnabled(final boolean state)
    {
        ((EditorSyntaxTextPane)fPrimaryPane).setDataTipsEnabled(state);
    }
    
    void setSplitLocation(final int location, final double splitratio)
    {
        // Only locations 1 and 2 split the view. Any other value is ignored with no change.
        if ( location == 1 || location == 2 )
        {
            splitAndSetDividerLocation(location, splitratio);
        }
    }

    double getSplitLoction()
    {
        return getSplitDividerLocation();
    }
}
