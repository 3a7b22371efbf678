// Stand-in for the maker's help widgets: whether the help browser is the JavaScript one shown through the
// connector (a preference; off by default).
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.services.Prefs;

public class DocConnectorPrefs {
    public boolean getIsUsingJavaScriptHelpBrowser() {
        return Prefs.getBooleanPref("HelpUseJavaScriptBrowser", false);
    }
}
