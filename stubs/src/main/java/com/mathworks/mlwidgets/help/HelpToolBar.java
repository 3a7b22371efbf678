// Stand-in for the maker's help widgets: the doc center's tool bar: the HTML component's buttons, then the
// buttons the help browser adds (favorites, settings).
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.ComponentHelper;
import com.mathworks.help.helpui.HelpBrowserToolBar;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJButton;
import com.mathworks.widgets.ComponentBuilder;

import java.util.Collection;
import java.util.Map;

import javax.swing.Action;

public class HelpToolBar extends HelpBrowserToolBar implements ComponentBuilder {
    public HelpToolBar(Map<StandardHtmlActionId, ? extends Action> actions, ComponentHelper helper, Collection<MJButton> buttons) {
        super(actions, helper);
        for (MJButton button : buttons) {
            getComponent().add(button);
        }
    }
}
