package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.LayoutManager;

/**
 * The subpanel at the bottom of a selection panel: the name typed and the filter. The widgets added to it join the panel's state chain and command chain.
 */
public class FilterSubpanel extends StateBroadcastingCmdPanel {
    public FilterSubpanel(LayoutManager layout) {
        super(layout);
    }
}
