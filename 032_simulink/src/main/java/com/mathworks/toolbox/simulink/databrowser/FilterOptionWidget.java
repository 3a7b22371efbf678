/*
 * A label and a drop-down choice select one of five filter options whose texts come from the
 * resource bundle. The selected index is read and written through state -502, and enabling through
 * state -501. The choice is also command source 501. construct places the label on the left and
 * gives the choice the remaining width.
 */
package com.mathworks.toolbox.simulink.databrowser;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.toolbox.simulink.databrowser.util.LocalStateFactory;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.util.state.BooleanState;
import com.mathworks.toolbox.simulink.util.state.IntegerState;
import com.mathworks.toolbox.simulink.util.state.State;
import com.mathworks.toolbox.simulink.util.state.StateFactory;
import com.mathworks.toolbox.simulink.util.state.StateMulticastCmdPanel;
import com.mathworks.toolbox.simulink.util.state.StringState;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

// labelled choice selecting the data filter option
public class FilterOptionWidget extends StateMulticastCmdPanel {
  ///////////////////////////////////////////////////////////////////////////////////////
  //
  //                                 Construction
  //
  ///////////////////////////////////////////////////////////////////////////////////////
  public          FilterOptionWidget(){
                      construct();
                  }
  
  ///////////////////////////////////////////////////////////////////////////////////////
  //
  //                                  Layout
  //
  ///////////////////////////////////////////////////////////////////////////////////////
  private void    construct() {
                     // Each part sits in its own padded panel, with 3 pixels to the right of the
                     // label and 3 to the left of the choice, giving a 6-pixel gap between them.
                     MWPanel fLabelEnclosure = new MWPanel(new BorderLayout());
                     MWPanel fLabelChoiceSeparator = new MWPanel(new BorderLayout());
		     
                     fFilterOptionLabel = new MWLabel(fFilterOptionLabelText);   
                     fFilterChoice = new CustomMWChoice(fFilterOptionLabel);
                     
                     // Items are added in array order, so an index in state -502 matches a
                     // position in fFilterChoiceItems.
                     if (fFilterChoiceItems!=null) {
                       for (int i=0; i<fFilterChoiceItems.length; i++)
                         fFilterChoice.add(fFilterChoiceItems[i]);
                     }
                     
                     setLayout(new BorderLayout());
                     
                     fLabelEnclosure.setInsets(new Insets(0,0,0,3));
                     fLabelChoiceSeparator.setInsets(new Insets(0,3,0,0));
                     fLabelEnclosure.add(fFilterOptionLabel);
                     fLabelChoiceSeparator.add(fFilterChoice);
                     
                     add(fLabelEnclosure, BorderLayout.WEST);
                     add(fLabelChoiceSeparator, BorderLayout.CENTER);
                 }
  ///////////////////////////////////////////////////////////////////////////////////////
  //
  //                                Access
  //
  /////////////////////////////////////////////////////////////////////////////////////// 
  public          State getState(int stateId){
                       switch (stateId) {
                       case -501:  
                          // Reports enabled if either the label or the choice is enabled.
                          return StateFactory.generateState(stateId, isComponentEnabled());
                       case -502:
                          // Reports the selected index, not the item text.
                          return LocalStateFactory.generateState(stateId, fFilterChoice.getSelectedIndex());
                       default: return(super.getState(stateId)); 
                        
                       }
                     }
                    
   public synchronized void           setState(State state) {
                       switch (state.getStateId()){
                       case -501:  setComponentEnabled(((BooleanState)state).getValue()); 
                                   break;
                       case -502:  MWCommandCenter center = getCommandCenter();
                                   // A StringState selects the item by its text, and an
                                   // IntegerState selects it by index. Any other state type
                                   // changes nothing, yet every -502 state is marked consumed.
                                   if (state instanceof StringState) fFilterChoice.select(((StringState)state).getValue());
                                   else if (state instanceof IntegerState) fFilterChoice.select(((IntegerState)state).getValue());
                                   
                                   state.setConsumed(true);
                                   break;
                       default: super.setState(state); break;
                       }    
                     } 
                     
    public          void registerCommandSources(){
                      MWCommandCenter center = getCommandCenter();
                      if (center!=null) {
                        // Only the choice is a command source; the label is not.
                        center.addCommandSource(fFilterChoice, 501);     
                      }
                    }                 
 ///////////////////////////////////////////////////////////////////////////////////////
 //
 //                            Functionality
 // 
 ///////////////////////////////////////////////////////////////////////////////////////
    private boolean   isComponentEnabled(){
                      // The non-short-circuit OR checks both parts.
                      boolean state = fFilterOptionLabel.isEnabled()|
                                      fFilterChoice.isEnabled();
                      
                      return state;
                    }
     
    private void      setComponentEnabled(boolean state){
                        // The label is dimmed or restored together with the choice.
                        fFilterOptionLabel.setEnabled(state);
			fFilterChoice.setEnabled(state);
                      }
     
 ///////////////////////////////////////////////////////////////////////////////////////
 //
 //                            Data
 // 
 ///////////////////////////////////////////////////////////////////////////////////////	
 private String    fFilterOptionLabelText = sRes.getString("string.FilterOption");
 private MWLabel   fFilterOptionLabel;
 private CustomMWChoice fFilterChoice;
 
 private int       fDefaultFilterOprion = 0; 
  
 /**
  * Five options; their order fixes the index values used by state -502.
  */
 private String[]  fFilterChoiceItems = { 
                           sRes.getString("string.ValidVariables"),
                           sRes.getString("string.ValidParameters"),
                           sRes.getString("string.SLDataObjects"),
                           sRes.getString("string.SLSignalObjects"),
                           sRes.getString("string.SLParameterObjects")
                                             };
 
 /**
  * Static, so the bundle is ready before the instance initializers above call getString.
  */
 private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.databrowser.resources.RES_databrowser");
 
}
