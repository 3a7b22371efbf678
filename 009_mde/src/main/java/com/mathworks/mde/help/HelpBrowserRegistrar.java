package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpRegistrar;
import com.mathworks.mlwidgets.help.messages.DocConnectorPrefs;

/**
 * Knows how to supply the platform MLHelpBrowser implementation.
 */
public final class HelpBrowserRegistrar implements MLHelpRegistrar
{
    private final static DocConnectorPrefs CONNECTOR_PREFS = new DocConnectorPrefs();
    
    /**
     * Returns the JavaScript help browser if the preferences ask for it, otherwise the bridge.
     */
    public com.mathworks.mlservices.MLHelpBrowser getHelpBrowser()
    {
        // The preference is queried on every call, so successive calls can return different
        // browsers.
        return CONNECTOR_PREFS.getIsUsingJavaScriptHelpBrowser() ?
            JsHelpBrowser.getInstance() : HelpBrowserBridge.getInstance();
    }
}
