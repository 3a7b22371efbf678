package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.util.ResLoader;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * Two toggle buttons driven through the state chain. State -801 mirrors the look-under-masks
 * button, -802 the follow-links button, and -800 the enablement of both. Commands 801 and 802 are
 * tied to the same two buttons.
 */
public class MasksLinksControlButtonGroup extends StateMulticastCmdPanel
{
    // the button to control the look under masks feature
    private MWButton fLookUnderMasksButton;
    
    // the button to control the follow links feature
    private MWButton fFollowLinksButton;
    
    // the tooltip for the Look Under Masks button
    private MWToolTip fLookUnderMasksButtonTooltip;
    
    // the tooltip for the Follow Links button
    private MWToolTip fFollowLinksButtonTooltip;
    
    // filename for the Look Under Masks button icon
    private String fLookUnderMasksIconFileName = "resources/LookUnderMasksIcon.gif";
    
    // filename for the Follow Links button icon
    private String fFollowLinksIconFileName = "resources/FollowLinksIcon.gif";
    
    // the Look Under Masks button icon
    private MWImageResource fLookUnderMasksIcon;
    
    // the Follow Links button icon
    private MWImageResource fFollowLinksIcon;

    private static ResourceBundle sRes = ResourceBundle.getBundle
        ("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");

    /**
     * constructor 
     */
    public MasksLinksControlButtonGroup()
    {
      construct();
    }
    
    ////////////////////////////////////////////////////////////
    // implementation of the StateObserver and the Commandable interfaces
    ////////////////////////////////////////////////////////////
    
    
    /**
     * see <code>StateObserver</code> (specifically
     * <code>StateMulticastCmdPanel</code> 
     * 
     * @param state See <code>com.mathworks.toolbox.simulink.util.state.*</code> for 
     *  <code>State</code> subclass creation rules. 
     */
    public synchronized void setState(State state)
    {
      // Each handled id marks the state consumed so it is not passed on. Any other id goes to the
      // superclass. The handled ids are cast to BooleanState, so a state of another type with one
      // of these ids throws ClassCastException.
      switch (state.getStateId())
      {
        /**
         * look under masks state
         */
        case -801:
            MWCommandCenter cc = getCommandCenter();    
            boolean lookUnderMasks =((BooleanState)state).getValue();
            fLookUnderMasksButton.setState(lookUnderMasks);
            state.setConsumed(true);
            break;
            
        /**
         * follow links state
         */
        case -802:
            cc = getCommandCenter();
            boolean followLinks = ((BooleanState)state).getValue();
            fFollowLinksButton.setState(followLinks);
            state.setConsumed(true);
            break;
            
        // enablement of the masks / links options
        case -800:
            cc = getCommandCenter();
            boolean enabled = ((BooleanState)state).getValue();
            
            // enable or disable the masks / links control buttons
            fLookUnderMasksButton.setEnabled(enabled);
            fFollowLinksButton.setEnabled(enabled);
            
            // update both the masks and link control buttons
            if (cc != null)
            {
                // Makes the command center re-ask isCommandEnabled for 801 and 802, which now
                // follows the new -800 value. With no command center attached yet, only the
                // buttons themselves change.
                cc.updateCommand(801);
                cc.updateCommand(802);
            }			
            state.setConsumed(true);
            break;
            
        default:
            super.setState(state);
            break;
      }
    }

    /**
     * see <code>StateBroadcaster</code> (specifically
     * <code>StateMulticastCmdPanel</code> 
     * 
     * @param stateId <code>int</code> identifying <code>State</code>
     *  to be returned.
     *  
     *  @return State See <code>com.mathworks.toolbox.simulink.util.state.*</code> 
     *  for State subclass creation rules.
     */
    public State getState(int stateId)
    {
      switch (stateId)
      {
        /**
         * look under masks state
         */
        case -801:
            return LocalStateFactory.generateState
                (-801, fLookUnderMasksButton.getState());
            
        /**
         * follow links state
         */
        case -802:
            return LocalStateFactory.generateState
                (-802, fFollowLinksButton.getState());		
            
        // Reported as enabled only when both buttons are enabled. The -800 case of setState always
        // sets them together, so normally they agree.
        case -800:
            return LocalStateFactory.generateState
                (-800, 
                 fLookUnderMasksButton.isEnabled() && 
                 fFollowLinksButton.isEnabled());
            
        default:
            return super.getState(stateId);
      }
    }
    
    /**
     * see <code>Commandable</code> (specifically
     * <code>StateMulticastCmdPanel</code> 
     * 
     * @param commandId <code>int</code> that identifies
     *  the available command on the broadcaster.
     *  
     *  @return boolean <code>true</code> if execution is 
     *  allowed, <code>false</code> otherwise.
     */
    public boolean isCommandEnabled(int commandId)
    {
      switch (commandId)
      {
        /**
         * The commands for the masks/links option buttons are controlled by the
         * same enablement state.
         */
        case 801:
        // Both commands follow the single -800 state. The cast assumes that generateState with a
        // boolean yields a BooleanState, as the setState cases also do.
        case 802:
            return ((BooleanState)getState
                    (-800)).getValue();
        
        default:
            return super.isCommandEnabled(commandId);
      }		
    }
    
    
    public void registerCommandSources()
    {
        MWCommandCenter cc = getCommandCenter();
        if (cc!=null)
        {
            // Ids must match those used in unregisterCommandSources and updateCommand. Does
            // nothing if no command center is attached yet.
            cc.addCommandSource(fLookUnderMasksButton, 801);
            cc.addCommandSource(fFollowLinksButton, 802);
        }
    }
    
    public void unregisterCommandSources()
    {
        MWCommandCenter cc = getCommandCenter();
        if (cc!=null)
        {
            // Must remove the same button and id pairs that registerCommandSources added.
            cc.removeCommandSource(fLookUnderMasksButton, 801);
            cc.removeCommandSource(fFollowLinksButton, 802);
        }
    }
    
    /**
     * constructs and lays out the UI elements of the object
     */
    private void construct()
    {
        new ResLoader(this);
        
        // instantiate the button icons
        fLookUnderMasksIcon = new MWImageResource(fLookUnderMasksIconFileName, this);
        fFollowLinksIcon = new MWImageResource(fFollowLinksIconFileName, this);
        
        // instantiate the two buttons
        fLookUnderMasksButton = new CustomMWButton(fLookUnderMasksIcon);
        fFollowLinksButton = new CustomMWButton(fFollowLinksIcon);
        
        // instantiate the buttons' tooltips
        fLookUnderMasksButtonTooltip = new MWToolTip(fLookUnderMasksButton, 
                                                     sRes.getString("button.lookUnder"));
        fFollowLinksButtonTooltip = new MWToolTip(fFollowLinksButton, sRes.getString("button.followLinks"));
        
        // make the two buttons toggle buttons
        fLookUnderMasksButton.setBehavior(1);
        fFollowLinksButton.setBehavior(1);
        
        // set the layout of the parent panel, adding the two buttons to the panel
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));								
        add(fLookUnderMasksButton);
        add(fFollowLinksButton);
        
        // setting the initial states of the buttons
        setState(LocalStateFactory.generateState(
            -800, true));
        setState(LocalStateFactory.generateState(
            -801, false));
        setState(LocalStateFactory.generateState(
            -802, false));
    }	
}
