package com.mathworks.mde.functionbrowser;

import com.mathworks.mlwidgets.actionbrowser.TransparentDialog;

import java.awt.Point;
import java.awt.Window;
import java.net.URL;

/**
 * The tooltip of the function table: the help of the selected function in a pop-up beside the
 * browser. Once its panel is torn off, the pop-up is the panel's own window and the table makes a
 * new tooltip.
 */
class FunctionToolTip
{
    private final FunctionTable fTable;
    private final FunctionToolTipPanel fPanel = new FunctionToolTipPanel();
    private final TransparentDialog fDialog;

    FunctionToolTip(FunctionTable table, Window owner)
    {
        fTable = table;
        fDialog = new TransparentDialog(owner);
        fDialog.setName("FunctionBrowser:ToolTip");
        fDialog.getContentPane().add(fPanel);
        fDialog.pack();
        fPanel.setToolTipManager(this);
    }

    TransparentDialog getDialog()
    {
        return fDialog;
    }

    /**
     * Shows the function's help with the pop-up's left edge at the point's x and its height around
     * the point's y.
     */
    void show(String functionName, URL page, String html, Point at)
    {
        fPanel.setFunctionName(functionName, page);
        fPanel.setHtmlText(html);
        fPanel.scrollToTop();
        fDialog.setLocation(at.x, fPanel.getDialogY(at, fDialog.getInsets()));
        fDialog.setVisible(true);
    }

    void hide()
    {
        fDialog.setVisible(false);
    }

    /** The panel was torn off into a window of its own: this tooltip shows no more. */
    void detach()
    {
        fTable.toolTipDetached(this);
    }
}
