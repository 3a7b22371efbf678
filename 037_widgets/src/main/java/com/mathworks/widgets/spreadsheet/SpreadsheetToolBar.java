package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJToolBar;

/**
 * The tool bar of a spreadsheet view. Its buttons act on the view that provides the actions; when
 * the view changes, the tool bar is associated with the new one.
 */
public class SpreadsheetToolBar extends MJToolBar {

    private Object fActionProvider;

    public SpreadsheetToolBar(Object actionProvider) {
        setFloatable(false);
        fActionProvider = actionProvider;
    }

    public void reassociateActions(Object actionProvider) {
        fActionProvider = actionProvider;
    }

    public void cleanup() {
        fActionProvider = null;
        removeAll();
    }
}
