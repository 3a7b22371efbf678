package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.selectiondialog.constructor.BlockSelectionPanelBuilder;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.BlockSelectionWidgetFactory;

import java.util.ResourceBundle;

/**
 * Provides a dialog for selecting blocks in a model.
 */
public final class BlockSelectionDialog extends SelectionDialog
{
    /**
     * Constructs a <code>BlockSelectionDialog</code>.
     */
    public BlockSelectionDialog()
    {
        // Passes -1 for both width and height instead of a fixed size.
        super(sRes.getString("string.SelectBlocks"), -1, -1);
    }	
        
    /**
     * Constructs a <code>BlockSelectionDialog</code> with a fixed
     * width and height.
     * @param aWidth Integer The fixed width of the dialog
     * @param aHeight Integer The fixed height of the dialog
     */    
    public BlockSelectionDialog(final int aWidth, final int aHeight)
    {
        super(sRes.getString("string.SelectBlocks"), aWidth, aHeight);
    }
        
    /**
     * Builds the block selection panel and displays this
     * <code>BlockSelectionDialog</code> on the screen.
     */
    public void showDialog()
    {
        // Builds a new block selection panel on every call, just before the base class shows the
        // dialog.
        super.constructSelectionPanel(
                    new BlockSelectionPanelBuilder(
                            new BlockSelectionWidgetFactory()));
        super.showDialog();
    }
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
