// Stand-in for the maker's HTML widgets: a tool bar with the back, forward and reload actions of an HTML
// component.
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.Action;

public class HtmlActionsToolBar extends MJToolBar {
    public HtmlActionsToolBar(HtmlActions actions) {
        setFloatable(false);
        for (StandardHtmlActionId id : new StandardHtmlActionId[] {StandardHtmlActionId.GO_BACK,
                StandardHtmlActionId.GO_FORWARD, StandardHtmlActionId.RELOAD}) {
            Action action = actions.getBasicActions().get(id);
            if (action != null) {
                add(action);
            }
        }
    }
}
