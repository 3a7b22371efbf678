/*
 * Builds a panel with New and Remove buttons, taking their labels and tooltips from the data
 * browser resource bundle, and ties it into the state and command framework of its superclass. The
 * two buttons are enabled and disabled as one unit through state id -601: getState reads that flag
 * from the buttons and setState writes it to both, while every other id goes to the superclass.
 * Once a command center exists, registerCommandSources binds New to command 601 and Remove to 602.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

public class AddRemoveWidget extends StateMulticastCmdPanel {

    private MWButton      fNewButton;
    private MWButton      fRemoveButton;
    private MWToolTip     fNewButtonTooltip;
    private MWToolTip     fRemoveButtonTooltip;
    /**
     * These instance initializers read sRes even though it is declared at the bottom, which works
     * because static fields are set when the class loads, before any instance exists.
     */
    private String        fNewButtonLabel    = sRes.getString("button.new");
    private String        fRemoveButtonLabel = sRes.getString("button.remove");
    private String        fNewButtonTooltipStr = sRes.getString("tooltip.new");
    private String        fRemoveButtonTooltipStr = sRes.getString("tooltip.remove");

    public AddRemoveWidget() {
        construct();
    }

    public State getState(int stateId) {
        switch (stateId) {
            case -601:
                return StateFactory.generateState(-601, isComponentEnabled());
            default:
                return super.getState(stateId);
        }
    }

    public synchronized void setState(State newState) {
        switch(newState.getStateId()) {
            case -601:
                setComponentEnabled(((BooleanState) newState).getValue());
                break;
            default:
                super.setState(newState);
                break;
        }
    }

    public void registerCommandSources() {
        MWCommandCenter commandCenter = this.getCommandCenter();
        // Without a command center, neither button is registered, so clicking them issues no
        // command unless a later call finds one.
        if(commandCenter != null) {
            commandCenter.addCommandSource(fNewButton, 601);
            commandCenter.addCommandSource(fRemoveButton, 602);
        }
    }

    private void construct(){

        fNewButton = new CustomMWButton(fNewButtonLabel);
        fRemoveButton = new CustomMWButton(fRemoveButtonLabel);
        fNewButtonTooltip = new MWToolTip(fNewButton, fNewButtonTooltipStr);
        fRemoveButtonTooltip = new MWToolTip(fRemoveButton, fRemoveButtonTooltipStr);
        // A default GridLayout uses a single row, so the two buttons split the width equally, in
        // the order they are added.
        setLayout(new GridLayout());
        this.add(fNewButton);
        this.add(fRemoveButton);
    }

    private boolean isComponentEnabled() {
        // The non-short-circuit OR gives true when either button is enabled, so New enabled and
        // Remove disabled still reports true.
        boolean enable =   fNewButton.isEnabled() |
                           fRemoveButton.isEnabled();
        return enable;
    }

    private void setComponentEnabled(boolean enable) {
        fNewButton.setEnabled(enable);
        fRemoveButton.setEnabled(enable);
    }

    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
}
