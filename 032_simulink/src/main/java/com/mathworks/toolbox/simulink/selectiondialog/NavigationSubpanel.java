package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.LayoutManager;

/**
 * The subpanel at the middle of a selection panel: the navigation list. The widgets added to it join the panel's state chain and command chain.
 */
public class NavigationSubpanel extends StateBroadcastingCmdPanel {
    public NavigationSubpanel(LayoutManager layout) {
        super(layout);
    }
}
