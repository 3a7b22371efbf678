package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.LayoutManager;

/**
 * The subpanel at the top of a selection panel: where to look, how deep, under masks and links, and the view. The widgets added to it join the panel's state chain and command chain.
 */
public class ControlSubpanel extends StateBroadcastingCmdPanel {
    public ControlSubpanel(LayoutManager layout) {
        super(layout);
    }
}
