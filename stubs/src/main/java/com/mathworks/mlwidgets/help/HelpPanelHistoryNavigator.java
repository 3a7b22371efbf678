// Stand-in for the maker's help widgets: moves a help panel back or forward in its history.
package com.mathworks.mlwidgets.help;

public class HelpPanelHistoryNavigator {
    private static void navigate(LightweightHelpPanel panel, String direction) {
        if ("back".equals(direction)) {
            panel.goBack();
        } else if ("forward".equals(direction)) {
            panel.goForward();
        }
    }
}
