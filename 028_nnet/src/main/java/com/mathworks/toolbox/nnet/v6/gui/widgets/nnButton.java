package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * MATLAB JButton control calling an ActionListener when pressed.
 * 
 * MATLAB UIControl Equivalence: A 'Pushbutton'
 * 
 * MathWorks Calls
 * ------------------
 * JButton
 * ActionListener
 *
 */
public class nnButton extends MJButton
{
  private final nnDynamic<String> stringVariable;
  private final nnDynamic<Icon> iconVariable;
  /**
   * Null when built without a listener. dispose checks for that before removing it.
   */
  private final ActionListener actionListener;
  
  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher changeWatcher = new nnChangeWatcher() { public void changed() { updateParent(); } };
  
  /**
   * Constructor
   * @param name           - String            - Component name.
   * @param stringVariable - nnDynamic<String> - Dynamic variable supplying the button text.
   * @param iconVariable   - nnDynamic<Icon>   - Dynamic variable supplying the button icon.
   * @param toolTip        - String            - Tool tip text.
   * @param listener       - ActionListener    - Listener to be called when button pressed.
   */
  protected nnButton(String name, nnDynamic<String> stringVariable, nnDynamic<Icon> iconVariable, String toolTip, ActionListener listener)
  {
    setName(name);

    // Initialize variables
    
    this.actionListener = listener;
    this.stringVariable = stringVariable;
    this.iconVariable = iconVariable;

    // Tool tip

    setToolTipText(toolTip);

    // Watch data changes

    stringVariable.addWatcher(changeWatcher);
    iconVariable.addWatcher(changeWatcher);
    // Both variables must be non-null. Text and icon are copied in before the listener is
    // connected, and every later change to either variable refreshes both.
    updateParent();
    
    // Connect ActionListener to button
    
    addActionListener(listener);
  }
  
  /**
   * Constructor
   * @param name           - String            - Component name.
   * @param stringVariable - nnDynamic<String> - Dynamic variable supplying the button text.
   * @param iconVariable   - nnDynamic<Icon>   - Dynamic variable supplying the button icon.
   * @param toolTip        - String            - Tool tip text.
   */
  protected nnButton(String name, nnDynamic<String> stringVariable, nnDynamic<Icon> iconVariable, String toolTip)
  {
    setName(name);

    // Initialize variables
    
    this.actionListener = null;
    this.stringVariable = stringVariable;
    this.iconVariable = iconVariable;

    // Tool tip

    setToolTipText(toolTip);

    // Watch data changes

    stringVariable.addWatcher(changeWatcher);
    iconVariable.addWatcher(changeWatcher);
    // This form connects no ActionListener. A listener added later through addActionListener is
    // not removed by dispose.
    updateParent();
  }
  
  /**
   * Called when control no longer used.
   */
  public void dispose()
  {
    // Stop watching data changes
    
    stringVariable.removeWatcher(changeWatcher);
    // Both watchers refer back to this button, so the variables keep notifying it until the
    // watchers are removed.
    iconVariable.removeWatcher(changeWatcher);
        
    // Disconnect ActionListener from button
    
    if (actionListener != null) { removeActionListener(actionListener); }
  }
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Parent updating

  /**
   * Update parent with latest data value.
   */
  private void updateParent()
  {
    // Text and icon are always set together, whichever variable changed.
    setText(stringVariable.get());
    setIcon(iconVariable.get());
  }
}
