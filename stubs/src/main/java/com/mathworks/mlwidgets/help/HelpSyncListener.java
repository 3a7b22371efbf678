// Stand-in for the maker's help widgets: told how the help navigator should follow the page shown.
package com.mathworks.mlwidgets.help;

public interface HelpSyncListener {
    void syncToHelpPanelSyncEvent(HelpPanelSyncEvent event);
}
