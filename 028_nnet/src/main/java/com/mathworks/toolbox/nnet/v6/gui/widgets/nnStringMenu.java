package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * MATLAB JComboBox Control.
 * 
 * MATLAB UIControl Equivalence: A 'popup menu' with all items strings.
 * 
 * MathWorks Calls
 * ------------------
 * JComboBox
 *
 */
@SuppressWarnings("serial")
public class nnStringMenu extends MJComboBox 
{
  private final nnVariable<String> stringVariable;
  /**
   * Selected by setDefaults. The action event that follows copies it into the variable too.
   */
  private final String defaultValue;

  /**
   * Updates data variable when control selection changes.
   */
  private final ActionListener controlListener = new ActionListener() {
    public void actionPerformed(ActionEvent event) { updateVariable(); }
  };

  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher variableWatcher = new nnChangeWatcher() { public void changed() { updateControl(); } };
  
  /**
   * Constructor
   * @param stringVariable  - nnVariable<String> - Used by both control and data.
   * @param items           - The String items in the menu.
   * @param defaultValue    - Item selected by setDefaults.
   */
  protected nnStringMenu(nnVariable<String> stringVariable, String[] items, String defaultValue)
  {
    super(items);
    this.stringVariable = stringVariable;
    // Syncing from the variable before the listener is added means this first selection is not
    // written back.
    this.defaultValue = defaultValue;
    
    // Initialize control

    updateControl();

    // Connect control to data

    addActionListener(controlListener);

    // Connect data back to control
    
    stringVariable.addWatcher(variableWatcher);
  }
  
  /**
   * Called when control no longer used.
   */
  public void retire()
  {
    // Remove control listener
    
    removeActionListener(controlListener);
    
    // Stop watching data changes
    
    stringVariable.removeWatcher(variableWatcher);
  }
  

  /**
   * Sets control and variable to default values.
   */
  public void setDefaults() { setSelectedItem(defaultValue); }
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Control updating

  /**
   * Update control from data variable.
   */
  private void updateControl()
  {
    // Nothing to do if selected item matches control
    
    String variableString = stringVariable.get();
    String controlString = (String) getSelectedItem();
    // Both null counts as a match. setSelectedItem fires an action event, so the variable is then
    // set to the selection. A value not among the items leaves the selection unchanged, and the
    // variable is reset to it.
    if (variableString == controlString) return;
    if ((variableString != null) & (controlString != null)) {
      if (variableString.equals(controlString)) return;
    }
    
    // Update control from data
    
    setSelectedItem(variableString);
  }
    
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Variable updating

  /**
   * Update data variable from control.
   */
  private void updateVariable()
  {
    // Items are expected to be Strings; the cast fails otherwise.
    stringVariable.set((String) getSelectedItem());
  }
}
