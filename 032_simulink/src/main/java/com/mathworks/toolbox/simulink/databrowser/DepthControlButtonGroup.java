/*
 * Three image buttons choose a depth level and expose it through the state protocol. State -402
 * reads or sets the selected level as one of the CURRENT_ constants, and state -401 enables or
 * disables all three buttons together. The buttons share one MWExclusiveGroup and become command
 * sources 401 to 403 once a command center is present. construct starts the group enabled, with
 * the current-level button selected.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWButton;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

// group of exclusive buttons selecting the displayed depth level
public class  DepthControlButtonGroup extends StateMulticastCmdPanel {
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //                            Constructors
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    public        DepthControlButtonGroup() {
                    construct();
                  }
  
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //                             Access
    //
    ///////////////////////////////////////////////////////////////////////////////////////
            public  State    getState(int stateId){
                              switch (stateId) {
                              // Reports enabled if any one of the three buttons is enabled.
                              case -401:   return StateFactory.generateState(stateId, isComponentEnabled());
                              // The level is -1 when no button is selected; otherwise it is the
                              // constant of the selected button.
                              case -402:   int level = -1;
                                             if (fCurrentLevelButton.getState())     level = CURRENT_BUTTON;
                                             if (fCurrentAndBelowButton.getState())  level = CURRENT_AND_BELOW_BUTTON;
                                             if (fCurrentAndAboveButton.getState())  level = CURRENT_AND_ABOVE_BUTTON;
                                             return LocalStateFactory.generateState(stateId, level);
                              
                              default: return(super.getState(stateId)); 
                                               
                              }
                            }
                     
            public  synchronized void setState(State state){
                              switch (state.getStateId()){
                              // -401 is applied here without being marked consumed, while -402 is
                              // consumed after a button is selected.
                              case -401: setComponentEnabled(((BooleanState)state).getValue()); 
                                          break; 
                              case -402: MWCommandCenter fcc = getCommandCenter();
                                         int index = ((IntegerState)state).getValue();
                                         // A level that matches none of the three constants
                                         // selects nothing, but the state is still consumed.
                                         switch (index) {
                                           case CURRENT_BUTTON:                               
                                                                fCurrentLevelButton.setState(true);
                                                     break;
                                           case CURRENT_AND_BELOW_BUTTON:
                                                                fCurrentAndBelowButton.setState(true);
                                                     break;
                                           case CURRENT_AND_ABOVE_BUTTON:
                                                                fCurrentAndAboveButton.setState(true);
                                                     break;
                                         } 
                                         state.setConsumed(true);
                                         break;
                              default: super.setState(state); 
                                         break;
                         
                              }
                            }
      
      public void    registerCommandSources(){
                    MWCommandCenter fcc = getCommandCenter();
                    if (fcc!=null) {
                      // Command ids follow the button order: 401 for current, 402 for current and
                      // below, 403 for current and above.
                      fcc.addCommandSource(fCurrentLevelButton, 401);
                      fcc.addCommandSource(fCurrentAndBelowButton, 402);
                      fcc.addCommandSource(fCurrentAndAboveButton, 403);
                    }
                  }
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //                         Construction
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    private void    construct() { 
	  	    fCurrentLevelIcon = new MWImageResource(fCurrentLevelIconFileName, this);
                    fCurrentAndBelowIcon = new MWImageResource(fCurrentAndBelowIconFileName, this);
                    fCurrentAndAboveIcon = new MWImageResource(fCurrentAndAboveIconFileName, this);
                    
                    // One group is shared by all three buttons so they act as a single choice.
                    fExclusiveGroup = new MWExclusiveGroup();
                    
                    fCurrentLevelButton = new CustomMWButton(fCurrentLevelIcon, fExclusiveGroup);
                    fCurrentAndBelowButton = new CustomMWButton(fCurrentAndBelowIcon, fExclusiveGroup);
                    fCurrentAndAboveButton = new CustomMWButton(fCurrentAndAboveIcon, fExclusiveGroup);
                    
 
                    fCurrentLevelButtonTooltip = new MWToolTip(fCurrentLevelButton, fCurrentLevelButtonTooltipStr);
                    fCurrentAndBelowButtonTooltip = new MWToolTip(fCurrentAndBelowButton, fCurrentAndBelowButtonTooltipStr);
                    fCurrentAndAboveButtonTooltip = new MWToolTip(fCurrentAndAboveButton, fCurrentAndAboveButtonTooltipStr);
                                        
                    // Zero gaps pack the buttons side by side, centered in the panel.
                    setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
                    add(fCurrentLevelButton);
                    add(fCurrentAndBelowButton); 
                    add(fCurrentAndAboveButton);
                    
                    // The initial values go through setState, the same path outside callers use,
                    // which enables the buttons and selects the current-level one.
                    setState(LocalStateFactory.generateState(-401, true));
                    setState(LocalStateFactory.generateState(-402, CURRENT_BUTTON));
                  }    
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //                         Functionality
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    private boolean   isComponentEnabled(){
                        // The non-short-circuit OR checks every button; the result is true if any
                        // one is enabled.
                        boolean state = fCurrentLevelButton.isEnabled()|
                                        fCurrentAndBelowButton.isEnabled()|
                                        fCurrentAndAboveButton.isEnabled();
                        return state;
                      }
     
    private void      setComponentEnabled(boolean state){
                        fCurrentLevelButton.setEnabled(state);
			fCurrentAndBelowButton.setEnabled(state);
			fCurrentAndAboveButton.setEnabled(state);
                      } 
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    //                         Data
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    
    // levels ids
    public static final int CURRENT_BUTTON = 0x65;
    /**
     * These level ids, 0x65 to 0x67 (101 to 103), are the values that state -402 carries in both
     * directions.
     */
    public static final int CURRENT_AND_BELOW_BUTTON = 0x66;
    public static final int CURRENT_AND_ABOVE_BUTTON = 0x67;
    
    // GUI components 
    private MWButton fCurrentLevelButton;
    private MWButton fCurrentAndBelowButton;
    private MWButton fCurrentAndAboveButton;
    
    private MWExclusiveGroup fExclusiveGroup;
    
    // tooltips
    private MWToolTip fCurrentLevelButtonTooltip;
    private MWToolTip fCurrentAndBelowButtonTooltip;
    private MWToolTip fCurrentAndAboveButtonTooltip;
    
    /**
     * Tooltip texts come from the resource bundle, one per button.
     */
    private String fCurrentLevelButtonTooltipStr = 
                     sRes.getString("button.CurrentLevel");
    private String fCurrentAndBelowButtonTooltipStr = 
                     sRes.getString("button.CurrentLevelBelow");
    private String fCurrentAndAboveButtonTooltipStr = 
                     sRes.getString("button.CurrentLevelAbove");
    
                
    /**
     * Icon files, loaded in construct through MWImageResource.
     */
    private String fCurrentLevelIconFileName = "resources/CurrentLevelIcon.gif";
    private String fCurrentAndBelowIconFileName =  "resources/CurrentAndBelowIcon.gif";
    private String fCurrentAndAboveIconFileName =  "resources/CurrentAndAboveIcon.gif"; 
                
    private MWImageResource fCurrentLevelIcon;
    private MWImageResource fCurrentAndBelowIcon;
    private MWImageResource fCurrentAndAboveIcon;
    
    /**
     * Static, so the bundle is loaded before the instance initializers above call getString.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
   }
