// Stand-in for the maker's help library: a help browser's tool bar: a button for each of the HTML
// component's back, forward and print actions, made by the component helper with its icon.
package com.mathworks.help.helpui;

import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;

import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class HelpBrowserToolBar {
    private final JToolBar fToolBar;

    public HelpBrowserToolBar(HtmlActions actions, ComponentHelper helper) {
        this(actions.getBasicActions(), helper);
    }

    protected HelpBrowserToolBar(Map<StandardHtmlActionId, ? extends Action> actions, ComponentHelper helper) {
        fToolBar = helper.createToolbar();
        fToolBar.setFloatable(false);
        for (StandardHtmlActionId id : new StandardHtmlActionId[] {StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD, StandardHtmlActionId.PRINT}) {
            Action action = actions.get(id);
            if (action != null) {
                JButton button = helper.createButton(action);
                button.setIcon(helper.getIcon(id, String.valueOf(action.getValue(Action.NAME))));
                button.setName(id.name());
                fToolBar.add(button);
            }
        }
    }

    public JComponent getComponent() {
        return fToolBar;
    }
}
