// Stand-in for the maker's help widgets: the connector's "snc" nonce parameter of an address does not make it
// another page.
package com.mathworks.mlwidgets.help.messages;

import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;

public class HelpConnectorNonceNavigationRule implements DocUrlNavigationRuleHandler.NavigationRule {
    @Override
    public String getParameterName() {
        return "snc";
    }

    @Override
    public boolean appliesTo(DocUrlType type) {
        return true;
    }
}
