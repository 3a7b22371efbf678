// Stand-in for the maker's help widgets: the "overload" parameter of a reference page's address (which of
// several functions of that name it shows) does not make it another page.
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocUrlNavigationRuleHandler;
import com.mathworks.help.helpui.DocUrlType;

public class OverloadFunctionNavigationRule implements DocUrlNavigationRuleHandler.NavigationRule {
    @Override
    public String getParameterName() {
        return "overload";
    }

    @Override
    public boolean appliesTo(DocUrlType type) {
        return type == DocUrlType.PRODUCT_PAGE;
    }
}
