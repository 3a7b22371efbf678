package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.selectiondialog.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.util.ResLoader;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

/**
 * Holds the Look Under Masks and Follow Links toggle buttons. State ids -301 and -302 carry each
 * button's on/off value. Id -300 enables or disables both buttons together. Commands 301 and 302
 * use the two buttons as their sources.
 */
public class MasksLinksControlButtonGroup extends StateMulticastCmdPanel
{
    public MasksLinksControlButtonGroup()
    {
        // Generate localized component String resources
        new ResLoader(this);

        // Construct the display panel
        construct();
    }

    /**
     * The three local ids are applied here and marked consumed. Every other id goes to the
     * superclass. Each local id must arrive as a BooleanState, or the cast throws
     * ClassCastException.
     */
    public synchronized void setState(State iState)
    {
        switch( iState.getStateId() )
        {
            case -301:
            {
                // Obtain the reference to the Command Center
                MWCommandCenter commandCenter = getCommandCenter();

                // Set the state to the Look Under Masks button
                boolean state = ((BooleanState)iState).getValue();
                fLookUnderMasksButton.setState(state);

                iState.setConsumed( true );
                break;
            }
            case -302:
            {
                // Obtain the reference to the Command Center
                MWCommandCenter commandCenter = getCommandCenter();

                // Set the state to the Follow Links button
                boolean state = ((BooleanState)iState).getValue();
                fFollowLinksButton.setState(state);

                iState.setConsumed( true );
                break;
            }
            case -300:
            {
                // Obtain the reference to the Command Center
                MWCommandCenter commandCenter = getCommandCenter();

                // Enable or disable the Look Under Masks and Follow Links buttons
                boolean enable = ((BooleanState)iState).getValue();
                fLookUnderMasksButton.setEnabled(enable);
                fFollowLinksButton.setEnabled(enable);

                // Update the command source command identifiers.
                if(commandCenter != null)
                {
                    // Both command ids are refreshed because isCommandEnabled derives their
                    // enabled value from -300. This runs only when a command center is present.
                    commandCenter.updateCommand(301);
                    commandCenter.updateCommand(302);
                }

                iState.setConsumed( true );
                break;
            }
            default:
                super.setState( iState );
        }
    }

    public State getState(int iID)
    {
        switch( iID ) {
            case -301:
                return LocalStateFactory.generateState(iID, fLookUnderMasksButton.getState());
            case -302:
                return LocalStateFactory.generateState(iID, fFollowLinksButton.getState());
            case -300:
                // This reports true only when both buttons are enabled. setState always changes
                // the two together, so this is normally the last value set for -300.
                return LocalStateFactory.generateState(iID, (fLookUnderMasksButton.isEnabled() && fFollowLinksButton.isEnabled()));
            default:
                return super.getState(iID);
        }
    }

    public boolean isCommandEnabled(int iCommandID)
    {
        switch ( iCommandID ){
            case 301:
            case 302:
                // the commands are enabled when both the Masks and Links buttons are enabled
                return ((BooleanState)getState(-300)).getValue();
            default:
                return super.isCommandEnabled(iCommandID);
        }
    }

    /**
     * This does nothing when there is no command center. unregisterCommandSources must remove the
     * same buttons under the same ids, 301 and 302.
     */
    public void registerCommandSources()
    {
        // Obtain the reference to the Command Center
        MWCommandCenter commandCenter = getCommandCenter();

        if( commandCenter != null )
        {
            // Add the button as the command source of the command for "Look Under Masks" functionality
            commandCenter.addCommandSource( fLookUnderMasksButton, 301 );

            // Add the button as the command source of the command for "Follow Links" functionality
            commandCenter.addCommandSource( fFollowLinksButton, 302 );
        }
    }

    public void unregisterCommandSources()
    {
        // Obtain the reference to the Command Center
        MWCommandCenter commandCenter = getCommandCenter();

        if( commandCenter != null )
        {
            // Remove the button as the command source of the command for "Look Under Masks" functionality
            commandCenter.removeCommandSource( fLookUnderMasksButton, 301 );

            // Remove the button as the command source of the command for "Follow Links" functionality
            commandCenter.removeCommandSource( fFollowLinksButton, 302 );
        }
    }

    private void construct()
    {
        // Generate image icons from the corresponding image names
        fLookUnderMasksIcon = new MWImageResource( fLookUnderMasksIconFileName, this );
        // The icons must exist before the buttons are built from them.
        fFollowLinksIcon = new MWImageResource   ( fFollowLinksIconFileName, this );

        // Instantiate the buttons
        fLookUnderMasksButton               = new CustomMWButton(fLookUnderMasksIcon);
        fFollowLinksButton                  = new CustomMWButton(fFollowLinksIcon);

        // Initialize the content of the tooltip
        fLookUnderMasksButtonTooltip        = new MWToolTip(fLookUnderMasksButton, sRes.getString("tooltip.LookUnderMasks"));
        fFollowLinksButtonTooltip           = new MWToolTip(fFollowLinksButton, sRes.getString("tooltip.FollowLinks"));

        // Set the button properties
        fLookUnderMasksButton.setBehavior(1);
        fFollowLinksButton.setBehavior(1);

        // Set the Layout Manager to FlowLayout
        setLayout(new FlowLayout( FlowLayout.CENTER, 0, 0));

        // Add the buttons to the containing control group
        add(fLookUnderMasksButton);
        add(fFollowLinksButton);

        // Initialize the values of the relevant information of the button group
        setState(LocalStateFactory.generateState(-300, true));   // enable Masks and Links buttons
        setState(LocalStateFactory.generateState(-301, false));  // Look Under Masks is not on by default
        setState(LocalStateFactory.generateState(-302, false));  // Follow Links is not on by default
    }

    // Button for Look Under Masks functionality
    private MWButton fLookUnderMasksButton;

    // Button for Follow Links functionality
    private MWButton fFollowLinksButton;

    // Tooltip for the Look Under Masks button
    private MWToolTip fLookUnderMasksButtonTooltip;

    // Tooltip for the Follow Links button
    private MWToolTip fFollowLinksButtonTooltip;

    // Icon file names for the Look UnderMasks and Follow Links buttons
    private String fLookUnderMasksIconFileName = "resources/LookUnderMasksIcon.gif";
    private String fFollowLinksIconFileName = "resources/FollowLinksIcon.gif";

    // Icon references for the Look UnderMasks and Follow Links buttons
    private MWImageResource fLookUnderMasksIcon;
    private MWImageResource fFollowLinksIcon;

    // Reference to the common resources
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}
