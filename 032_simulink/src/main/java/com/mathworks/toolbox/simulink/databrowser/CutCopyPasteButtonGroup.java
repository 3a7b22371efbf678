/*
 * Builds a row of three icon buttons for cut, copy and paste, each with a tooltip text from the
 * data browser resource bundle, and ties them into the state and command framework of its
 * superclass. State id -701 is the group's enabled flag: getState derives it from the buttons and
 * setState writes it to all three, while every other id goes to the superclass. When a command
 * center is present, registerCommandSources binds each button to its own command id; the
 * constructor runs construct first, so the buttons exist by then.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * Panel containing Cut, Copy and Paste buttons.
 */

public class CutCopyPasteButtonGroup extends StateMulticastCmdPanel {

    private MWButton         fCutButton;
    private MWButton         fCopyButton;
    private MWButton         fPasteButton;
    private MWToolTip        fCutButtonTooltip;
    private MWToolTip        fCopyButtonTooltip;
    private MWToolTip        fPasteButtonTooltip;
    /**
     * These are the only texts the buttons carry, because construct builds the buttons from icons
     * alone; they are read from the bundle's button.* keys.
     */
    private String           fCutButtonTooltipStr = sRes.getString("button.cut");
    private String           fCopyButtonTooltipStr = sRes.getString("button.copy");
    private String           fPasteButtonTooltipStr = sRes.getString("button.paste");
    /**
     * Relative image paths, passed to MWImageResource together with this panel in construct.
     */
    private String           fCutIconFileName = "resources/Cut.gif";
    private String           fCopyIconFileName = "resources/Copy.gif";
    private String           fPasteIconFileName = "resources/Paste.gif";
    private MWImageResource  fCutIcon;
    private MWImageResource  fCopyIcon;
    private MWImageResource  fPasteIcon;

    public CutCopyPasteButtonGroup() {
        construct();
    }

    public State getState(int stateId) {
        switch (stateId) {
            case -701:
                return StateFactory.generateState(-701,
                                                  isComponentEnabled());
            default:
                return super.getState(stateId);
        }
    }

    public synchronized void setState(State newState) {
        switch(newState.getStateId()) {
            case -701:
                setComponentEnabled(((BooleanState) newState).getValue());
                break;
            default:
                super.setState(newState);
                break;
        }
    }

    public void registerCommandSources() {
        MWCommandCenter commandCenter = this.getCommandCenter();
        // The command ids do not follow the button order: Cut is 702, Copy 701 and Paste 703, so
        // changing one mapping means checking the handlers of all three ids.
        if(commandCenter != null) {
            commandCenter.addCommandSource(fCutButton, 702);
            commandCenter.addCommandSource(fCopyButton, 701);
            commandCenter.addCommandSource(fPasteButton, 703);
        }
    }

    private void construct(){
        // The icons must exist before the buttons, because each CustomMWButton is built from its
        // icon rather than from a text label.
        fCutIcon = new MWImageResource(fCutIconFileName, this);
        fCopyIcon = new MWImageResource(fCopyIconFileName, this);
        fPasteIcon = new MWImageResource(fPasteIconFileName, this);
        fCutButton = new CustomMWButton(fCutIcon);
        fCopyButton = new CustomMWButton(fCopyIcon);
        fPasteButton = new CustomMWButton(fPasteIcon);
        fCutButtonTooltip = new MWToolTip(fCutButton, fCutButtonTooltipStr);
        fCopyButtonTooltip = new MWToolTip(fCopyButton, fCopyButtonTooltipStr);
        fPasteButtonTooltip = new MWToolTip(fPasteButton, fPasteButtonTooltipStr);
        // A centered FlowLayout with zero horizontal and vertical gaps keeps the buttons touching,
        // in Cut, Copy, Paste order.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        this.add(fCutButton);
        this.add(fCopyButton);
        this.add(fPasteButton);
    }

    private boolean isComponentEnabled() {
        // ORs all three buttons, so only the case where every button is disabled yields false.
        boolean enable =   fCutButton.isEnabled() |
                           fCopyButton.isEnabled() |
                           fPasteButton.isEnabled();
        return enable;
    }

    /**
     * One flag goes to every button, so after setState with -701 set to false, a later
     * getState(-701) returns false.
     */
    private void setComponentEnabled(boolean enable) {
        fCutButton.setEnabled(enable);
        fCopyButton.setEnabled(enable);
        fPasteButton.setEnabled(enable);
    }

    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
}
