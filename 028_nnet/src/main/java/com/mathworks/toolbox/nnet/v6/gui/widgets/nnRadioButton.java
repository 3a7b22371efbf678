package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * MATLAB Radio Button Control.
 * 
 * MathWorks Calls
 * ------------------
 * JRadioButton
 *
 */
public class nnRadioButton extends MJRadioButton
{
  /**
   * Shared by control and data: clicks write to it, and its changes move the selection.
   */
  private final nnVariable<Boolean> booleanVariable;
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Listeners
  
  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher changeWatcher = new nnChangeWatcher() { public void changed() { updateParent(); } };
  
  /**
   * Updates data variable when control selection changes.
   */
  private final ActionListener actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent event) {
      updateVariable();
    }
  };
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Constructor
  
  /**
   * Constructor
   * @param booleanVariable - nnVariable<Boolean> - Used by both control and data.
   */
  protected nnRadioButton(nnVariable<Boolean> booleanVariable)
  {
    // Initialize variables
    
    this.booleanVariable = booleanVariable;

    // Watch data changes

    booleanVariable.addWatcher(changeWatcher);
    
    // Update data based on control selection

    addActionListener(actionListener);
    
    // Update parent based on data initial setting

    updateParent();
  }
  
  /**
   * Called when control no longer used.
   */
  public void dispose() { booleanVariable.removeWatcher(changeWatcher); }
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Control updating

  /**
   * Update control from data variable.
   */
  private void updateParent()
  {
    // The variable must hold a non-null Boolean, since it is unboxed here. setSelected is skipped
    // when data and control already agree.
    boolean variableEnabled = (booleanVariable.get()).booleanValue();
    
    // Nothing to do if data and control match
    
    if (variableEnabled == isSelected()) return;
    
    // Update control from data
    
    setSelected(variableEnabled);
  }
    
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Variable updating

  /**
   * Update data variable from control.
   */
  private void updateVariable()
  {
    // Fired by user clicks. The write notifies the watcher, which then finds control and data
    // matching and does nothing.
    booleanVariable.set(isSelected());
  }
}
