package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.selectiondialog.constructor.SignalSelectionPanelBuilder;
import com.mathworks.toolbox.simulink.selectiondialog.constructor.SignalSelectionWidgetFactory;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.simulink.SimulinkProxy;
import com.mathworks.toolbox.simulink.util.state.StateChainRoot;
import com.mathworks.toolbox.simulink.util.state.StateFactory;

import java.util.ResourceBundle;

public final class SignalSelectionDialog extends SelectionDialog
{
    public SignalSelectionDialog()
    {
        // -1, -1 marks the screen size as unknown, so the dialog opens uncentered.
        super(sRes.getString("string.SelectSignals"), -1, -1);
    }

    public SignalSelectionDialog(int iWidth, int iHeight)
    {
        super(sRes.getString("string.SelectSignals"), iWidth, iHeight);
    }

    /**
     * The selection panel must be built before super.showDialog, which places it in the frame.
     */
    public void showDialog()
    {
        // Instantiate the SignalSelectionPanelBuilder
        SignalSelectionPanelBuilder builder = new SignalSelectionPanelBuilder( new SignalSelectionWidgetFactory() );

        // Construct the selection panel
        super.constructSelectionPanel(builder);

        // Show the dialog
        super.showDialog();
    }

    /**
     * These three states are broadcast before constructSelectionPanel runs command 1.
     * SelectionPanel caches them, and its reload call needs all three.
     */
    protected void initializeStates(StateChainRoot iSPanel)
    {
        // Initialize the function name
        iSPanel.broadcastState(StateFactory.generateState(-11, LocalStateFactory.MFunctionName));

        // Initialize the reference to SimulinkProxy
        iSPanel.broadcastState(StateFactory.generateState(-13, SimulinkProxy.getSimulinkProxy(this)));

        // Initialize the action command
        iSPanel.broadcastState(StateFactory.generateState(-12, fActionCommand));

        // Call super class method
        super.initializeStates(iSPanel);
    }

// Instance variables
    // The command name for the M-file commnads
    public String fActionCommand = "GetSignalLayer";

// Reference the resource bundle
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
