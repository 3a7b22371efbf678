package com.mathworks.mde.functionbrowser;

import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;

/**
 * Closes a docked function browser when another desktop tool becomes active, unless the focus is
 * coming back from a dialog of the browser's own (then the block is set until the browser is active
 * again).
 */
class FunctionBrowserCloser extends DTClientAdapter
{
    private boolean fBlockFunctionBrowserClose = false;

    void setBlockFunctionBrowserClose(boolean block)
    {
        fBlockFunctionBrowserClose = block;
    }

    public void clientActivated(DTClientEvent event)
    {
        if (!fBlockFunctionBrowserClose)
        {
            FunctionBrowser.close();
        }
    }
}
