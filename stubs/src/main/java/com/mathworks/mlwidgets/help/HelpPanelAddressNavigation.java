// Stand-in for the maker's help widgets: the tool bar of a help panel that shows where its page is.
package com.mathworks.mlwidgets.help;

import javax.swing.JToolBar;

public interface HelpPanelAddressNavigation {
    JToolBar getToolBar();

    void addUrlToAddressNavigation(String title, String url);
}
