// Stand-in for the maker's help widgets: the back and forward actions of each help panel, by its name.
package com.mathworks.mlwidgets.help;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;

public class HelpPanelActionsManager {
    private static final Map<String, Action[]> ACTIONS = new ConcurrentHashMap<String, Action[]>();

    public static void setHelpPanelActions(String panelName, Action[] actions) {
        ACTIONS.put(panelName, actions.clone());
    }
}
