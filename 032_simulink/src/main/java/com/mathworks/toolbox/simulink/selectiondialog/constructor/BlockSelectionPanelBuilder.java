package com.mathworks.toolbox.simulink.selectiondialog.constructor;

import com.mathworks.toolbox.simulink.selectiondialog.SelectionPanel;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

/**
 * Builds the panel of the block selection dialog, which asks the engine for the blocks of each layer of the
 * model.
 */
public class BlockSelectionPanelBuilder extends SelectionPanelBuilder {
    public BlockSelectionPanelBuilder(SelectionWidgetFactory factory) {
        super(factory);
    }

    public void connectSelectionPanel() {
        super.connectSelectionPanel();
        SelectionPanel panel = getSelectionPanel();
        panel.broadcastState(StateFactory.generateState(-11, LocalStateFactory.MFunctionName));
        panel.broadcastState(StateFactory.generateState(-13, SimulinkProxy.getSimulinkProxy(panel)));
        panel.broadcastState(StateFactory.generateState(-12, "GetBlockLayer"));
    }
}
