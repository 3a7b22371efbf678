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
 * Class which implements a button group that allows the user to modify
 * the depth of a tree: the current level only, or the current level
 * and below.
 */
public class DepthControlButtonGroup extends StateMulticastCmdPanel
{
    // Button IDs
    public static final int CURRENT_BUTTON = 101;
    /**
     * These button IDs serve both as command IDs in the command center and as the values carried
     * by state -101.
     */
    public static final int CURRENT_AND_BELOW_BUTTON = 102;

    //
    // CommandSources and JComponents
    //
    private MWButton fCurrentLevelButton;
    private MWButton fCurrentAndBelowButton;
    private MWExclusiveGroup fExclusiveGroup;
    
    //
    // Tool Tips
    //
    private MWToolTip fCurrentLevelButtonTooltip;
    private MWToolTip fCurrentAndBelowButtonTooltip;

    // Tool Tip Text Strings
    private String fCurrentLevelButtonTooltipStr = sRes.getString(
                                                "string.CurrentLevel");
    private String fCurrentAndBelowButtonTooltipStr = sRes.getString(
                                                    "string.CurrentAndBelow");
    
    //
    // Icon file names
    //
    private String fCurrentLevelIconFileName = "resources/CurrentLevelIcon.gif";
    private String fCurrentAndBelowIconFileName= "resources/CurrentAndBelowIcon.gif";
    
    //
    // Icons
    //
    private MWImageResource fCurrentLevelIcon;
    private MWImageResource fCurrentAndBelowIcon;
    
    /**
     * construct must run before any setState or getState call, because those dereference the
     * buttons.
     */
    public DepthControlButtonGroup()
    {
        construct();
    }
    
    // Set the state of the multicast panel.
    public synchronized void setState(State aNewState)
    {
        // State -101 must be an IntegerState holding a button ID, and -100 must be a BooleanState.
        // Any other type throws ClassCastException. All other IDs go to the superclass.
        switch (aNewState.getStateId())
        {
            // Selected button state
            case -101:
                MWCommandCenter commandCenter = getCommandCenter();
                    
                // Get the state, which is an Integer state representing the
                // selected command
                int theValue = ((IntegerState)aNewState).getValue();
            
                //
                // Depending on the value, set the appropriate button to 'on'.
                // The buttons share an exclusive group.
                //
                switch (theValue)
                {
                    case (DepthControlButtonGroup.CURRENT_BUTTON):
                        // Only one button is switched on here. The shared exclusive group turns
                        // the other off. An unknown value leaves both unchanged.
                        fCurrentLevelButton.setState(true);
                        break;
                    case (DepthControlButtonGroup.CURRENT_AND_BELOW_BUTTON):
                        fCurrentAndBelowButton.setState(true);
                        break;
                    default:
                        Assert._assert(true);
                }
                // State is consumed
                aNewState.setConsumed(true);
                break;
                
            // Enabled state
            case -100:
                commandCenter = this.getCommandCenter();
                boolean theEnabled = ((BooleanState)aNewState).getValue();
                // The two buttons are always enabled or disabled together.
                fCurrentLevelButton.setEnabled(theEnabled);
                fCurrentAndBelowButton.setEnabled(theEnabled);
                // With no command center yet, only the buttons change. Otherwise both commands are
                // refreshed to pick up the new enabled flag.
                if (commandCenter != null)
                {
                    commandCenter.updateCommand(DepthControlButtonGroup.CURRENT_BUTTON);
                    commandCenter.updateCommand(DepthControlButtonGroup.CURRENT_AND_BELOW_BUTTON);
                }
                aNewState.setConsumed(true);
                break;
                    
            default:
                super.setState(aNewState);    
        }
    }

    // Get the requested state
    public State getState(int aStateId)
    {
        // Stays -1 when neither button is on.
        int theSelectedState = -1;
        switch (aStateId)
        {
            // Selected button state
            case -101:
                //
                // Return the id of the button that is set. If both are set,
                // 'Current and Below' takes precedence.
                //
                // Query the state of the 'Current Level' button
                if (fCurrentLevelButton.getState())
                {
                    theSelectedState = DepthControlButtonGroup.CURRENT_BUTTON;
                }
                // Query the state of the 'Current and Below' button    
                if (fCurrentAndBelowButton.getState())
                {
                    // Checked after 'Current Level', so it wins if both report on.
                    theSelectedState = DepthControlButtonGroup.CURRENT_AND_BELOW_BUTTON;
                }
                return LocalStateFactory.generateState(
                    -101, theSelectedState);

            // Enabled state
            case -100:
                // Query the state of the binary commands
                boolean theEnabledState = fCurrentLevelButton.isEnabled() 
                    && fCurrentAndBelowButton.isEnabled();
                // Reports enabled only when both buttons are enabled.
                return LocalStateFactory.generateState(
                    -100, theEnabledState);        
                
            default:
                return super.getState(aStateId);
        }
    }

    // Determines if the requested command is enabled
    public boolean isCommandEnabled(int aCommandId)
    {
        switch (aCommandId)
        {
            case DepthControlButtonGroup.CURRENT_AND_BELOW_BUTTON:
            case DepthControlButtonGroup.CURRENT_BUTTON:
                // Both commands share the single enabled flag from state -100.
                BooleanState enabledState = (BooleanState)this.getState(
                                    -100);
                return enabledState.getValue();
                
            default:
                // Fall back to base class implementation
                return super.isCommandEnabled(aCommandId);    
        }
    }
   
    // Sets the CommandSources
    public void registerCommandSources()
    {
        // Nothing is registered if the command center is not available yet.
        MWCommandCenter commandCenter = this.getCommandCenter();
        if (commandCenter != null)
        {
            // Add the command sources
            commandCenter.addCommandSource(fCurrentLevelButton, 
                DepthControlButtonGroup.CURRENT_BUTTON);
            commandCenter.addCommandSource(fCurrentAndBelowButton, 
                DepthControlButtonGroup.CURRENT_AND_BELOW_BUTTON);
        }
    }
    
    public void unregisterCommandSources()
    {
        MWCommandCenter commandCenter = this.getCommandCenter();
        if (commandCenter != null)
        {
            commandCenter.removeCommandSource(fCurrentLevelButton, 
                DepthControlButtonGroup.CURRENT_BUTTON);
            commandCenter.removeCommandSource(fCurrentAndBelowButton, 
                DepthControlButtonGroup.CURRENT_AND_BELOW_BUTTON);
        }
    }
 
    private void construct()
    {
        // Construct the MWImageResources for the icons 
        // used on the MWButton's
        fCurrentLevelIcon   = new MWImageResource(fCurrentLevelIconFileName, this); 
        fCurrentAndBelowIcon = new MWImageResource(fCurrentAndBelowIconFileName, this); 
        
        // Construct MWButton's that display the icons
        // constructed above.
        fExclusiveGroup = new MWExclusiveGroup();
        // Both buttons share one exclusive group, and setState relies on this to switch between
        // them.
        fCurrentLevelButton = new CustomMWButton(fCurrentLevelIcon,fExclusiveGroup); 
        fCurrentAndBelowButton = new CustomMWButton(fCurrentAndBelowIcon,fExclusiveGroup); 

        // Construct the MWToolTip's
        fCurrentLevelButtonTooltip = new MWToolTip(fCurrentLevelButton, 
            fCurrentLevelButtonTooltipStr);
        fCurrentAndBelowButtonTooltip = new MWToolTip(fCurrentAndBelowButton, 
            fCurrentAndBelowButtonTooltipStr);

        // Lay out the buttons
        this.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
        this.add(fCurrentLevelButton);
        this.add(fCurrentAndBelowButton);
        
        // Set the initial state: enabled, 'Current Level' selected
        this.setState(LocalStateFactory.generateState( 
            -100, true));
        // Runs after the buttons exist, since setState uses them. The group starts enabled with
        // 'Current Level' selected.
        this.setState(LocalStateFactory.generateState( 
            -101, 
            DepthControlButtonGroup.CURRENT_BUTTON));    
    }
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
