package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.util.Assert;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * Two-button panel for switching between list and detailed views. State -201 carries the selected
 * command id, and state -200 carries whether both buttons are enabled.
 */
public class ViewDetailsControlButtonGroup extends StateMulticastCmdPanel {

// The following definitions are Command Ids for the ViewDetailsControlButtonGroup
public static final int  LIST_VIEW_BUTTON = 201;
/**
 * These command ids also serve as the value carried by state -201.
 */
public static final int  DETAILED_VIEW_BUTTON = 202;
    
private MWButton fListViewButton;
private MWButton fDetailedViewButton;
private MWExclusiveGroup fExclusiveGroup;
private MWToolTip fListViewButtonTooltip;
private MWToolTip fDetailedViewButtonTooltip;
private String fListViewIconFileName = "resources/ListViewIcon.gif";
private String fDetailedViewIconFileName = "resources/DetailedViewIcon.gif";
private MWImageResource fListViewIcon = null;
private MWImageResource fDetailedViewIcon = null;  
    
/**
 * Standard Constructor.  Call construct().
 * 
 */
public ViewDetailsControlButtonGroup(){
    super();
    this.construct();
}

/**
 * State information can exist in many forms.  Generally, though, each concrete
 * implementation of StateMulticastCmdPanel can contain components that are
 * represented as some piece of State information.
 * <p>
 * ListViewButton and DetailedViewButton are the state components 
 * for ViewDetailsControlButtonGroup.
 * <p>
 * State information may be freely directed by the State Multicast to other
 * interested objects, and there should not be any assumption made about
 * State's destination or source.
 *
 * @param state
 */
public synchronized void setState(State state) {
    
    int stateId = state.getStateId();
    
    switch (stateId) {
        // Only the named button is set here and the other is not cleared; both buttons share
        // fExclusiveGroup. Unknown ids select nothing.
        case -201: // view mode selection
            MWCommandCenter commandCenter = getCommandCenter();
            int viewModeTypeId = ((IntegerState)state).getValue();
            switch (viewModeTypeId) {
                case ViewDetailsControlButtonGroup.LIST_VIEW_BUTTON:
                    fListViewButton.setState(true);
                    break;
                case ViewDetailsControlButtonGroup.DETAILED_VIEW_BUTTON:
                    fDetailedViewButton.setState(true);
                    break;
                default:
                    Assert._assert(true);
            }
            // Only the ids handled here are marked consumed; all others pass to the superclass.
            state.setConsumed(true);
            break;
            
        case -200: // view mode enabled
            // The buttons are updated before updateCommand, so the command center reads the new
            // value when it queries isCommandEnabled.
            commandCenter = getCommandCenter();
            boolean b = ((BooleanState)state).getValue();
            fListViewButton.setEnabled(b);
            fDetailedViewButton.setEnabled(b);
            if (commandCenter != null) {
                commandCenter.updateCommand(LIST_VIEW_BUTTON);
                commandCenter.updateCommand(DETAILED_VIEW_BUTTON);
            }
            state.setConsumed(true);
            break;
            
        default:
            super.setState(state);
        }
}
    
    
/**
 * Retrieve buttons current data state.
 * 
 * @param stateId Int id of state data to be retrieved.
 * @return State data retrieved of id stateId.
 */
public State getState(int stateId) {
        
    switch (stateId) {
        /* Which view mode option is selected? */
        case -201:
            // -1 means no button is selected. If both report selected, the detailed view wins
            // because it is checked last.
            int viewModeTypeId = -1;
            // Check to see what's selected, looking for something other than -1
            if (fListViewButton.getState()) {
                viewModeTypeId = LIST_VIEW_BUTTON;
            }
            if (fDetailedViewButton.getState()) {
                viewModeTypeId = DETAILED_VIEW_BUTTON;
            }
            return LocalStateFactory.generateState(-201,viewModeTypeId);
            
        /* Are the view mode items enabled? */
        case -200:
            // This is true only when both buttons are enabled; state -200 always sets them
            // together.
            return LocalStateFactory.generateState(
                                                   -200, 
                                                   (fListViewButton.isEnabled() && fDetailedViewButton.isEnabled()));
                
        default:
            return super.getState(stateId);
        }
}
    
        public boolean isCommandEnabled(int commandId) {
        switch (commandId) {
            case LIST_VIEW_BUTTON:     
            case DETAILED_VIEW_BUTTON:
                // Both commands share the single enabled flag from state -200.
                BooleanState state = (BooleanState)getState(-200);
                return state.getValue();
            default:
                return super.isCommandEnabled(commandId);
        }
    }
    
    /**
     * Does nothing when no command center is attached. unregisterCommandSources removes the same
     * button and id pairs.
     */
    public void registerCommandSources() {
        MWCommandCenter commandCenter = getCommandCenter();
        if (commandCenter != null) {
            commandCenter.addCommandSource(fListViewButton,ViewDetailsControlButtonGroup.LIST_VIEW_BUTTON);
            commandCenter.addCommandSource(fDetailedViewButton,ViewDetailsControlButtonGroup.DETAILED_VIEW_BUTTON);
        }
    }
    
    public void unregisterCommandSources() {
        MWCommandCenter commandCenter = getCommandCenter();
        if (commandCenter != null) {
            commandCenter.removeCommandSource(fListViewButton, ViewDetailsControlButtonGroup.LIST_VIEW_BUTTON);
            commandCenter.removeCommandSource(fDetailedViewButton, ViewDetailsControlButtonGroup.DETAILED_VIEW_BUTTON);
        }
    }

/**
 * Builds the components and lays out the panel.
 * 
 */
private void construct(){
    /* Define all components */
    fListViewIcon = new MWImageResource(fListViewIconFileName, this);
    fDetailedViewIcon = new MWImageResource(fDetailedViewIconFileName, this);
    fExclusiveGroup = new MWExclusiveGroup();
    fListViewButton = new CustomMWButton(fListViewIcon, fExclusiveGroup);
    fDetailedViewButton = new CustomMWButton(fDetailedViewIcon, fExclusiveGroup);
    // sRes is static, so it is loaded at class initialization, before this constructor runs, even
    // though it is declared below.
    fListViewButtonTooltip = new MWToolTip(fListViewButton,
        sRes.getString("tooltip.ListView"));
    fDetailedViewButtonTooltip = new MWToolTip(fDetailedViewButton,
        sRes.getString("tooltip.DetailedView"));
    
    /* Create the panel. */
    int horizontalGap = 0;
    int verticalGap = 0;
    int alignment = FlowLayout.CENTER;
    setLayout(new FlowLayout(alignment, horizontalGap, verticalGap));
    add(fListViewButton);
    add(fDetailedViewButton);

    /* Set state so that we start with both buttons enabled
     * and the listview button selected.
     */
    setState(LocalStateFactory.generateState(-200, true));
    setState(LocalStateFactory.generateState(-201, ViewDetailsControlButtonGroup.LIST_VIEW_BUTTON));
}

    
/* Resources */
private static ResourceBundle sRes = ResourceBundle.getBundle(
    "com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
    
} /* end of class ViewDetailsControlButtonGroup */
