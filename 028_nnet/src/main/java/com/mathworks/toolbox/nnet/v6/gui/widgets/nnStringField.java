package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnVariable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * MATLAB Edit Control.
 * 
 * MATLAB UIControl Equivalence: An 'Edit' of type MATLAB string.
 * 
 * MathWorks Calls
 * ------------------
 * JTextField
 *
 */
@SuppressWarnings("serial")
public class nnStringField extends MJTextField
{
  /**
   * Dynamic variable of String type used to update control.
   */
  private final nnVariable<String> stringVariable;
  
  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher changeWatcher = new nnChangeWatcher() { public void changed() { updateControl(); } };
    
  /**
   * Updates data variable when control edited.
   */
  private final ActionListener actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent event) {
      // Pressing Enter also writes the text, even if the caret listener already did.
      updateVariable();
    }
  };
  
  /**
   * Updates whenever caret position within text.
   */
  private final CaretListener caretListener = new CaretListener() {
    public void caretUpdate(CaretEvent e) {
      // Every caret move, including those from typing and from setText, writes the text back to
      // the variable.
      updateVariable();
    }
  };
  
  /**
   * Constructor
   * @param stringVariable  - nnVariable<String> - Used by both control and data.
   * @param columns         - int               - Number of columns, which is a UI hint 
   *                                              for physical sizing of the control.
   */
  protected nnStringField(nnVariable<String> stringVariable, int columns)
  {
    // Create parent JTextField object
    
    super("",columns);
    
    // Initialize variables
    
    this.stringVariable = stringVariable;

    // Watch data changes

    stringVariable.addWatcher(changeWatcher);

    // Update data based on EDIT entered

    addActionListener(actionListener);

    // Update data based on EDIT carat position
    
    addCaretListener(caretListener);

    // Update parent based on data initial setting

    updateControl();
  }
  
  /**
   * Called when control no longer used.
   */
  public void retire()
  {
    // Stop watching data changes
    
    stringVariable.removeWatcher(changeWatcher);
  }
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Control updating

  /**
   * Update control from data variable.
   */
  private void updateControl()
  {
    // Nothing to do if data and control match
    
    String variableString = stringVariable.get();
    String controlString = getText();
    // Both null counts as a match; if only one is null, the text is set. The match check matters
    // because each write from the caret listener notifies the watcher, and setting equal text
    // again would replace it and move the caret while the user types.
    if (variableString == controlString) return;
    if ((variableString != null) & (controlString != null)) {
      if (variableString.equals(controlString)) return;
    }
    
    // Update control from data
    
    setText(variableString);
  }
  
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Variable updating

  /**
   * Update data variable from control.
   */
  private void updateVariable()
  {
    String controlString = getText();
    stringVariable.set(controlString);
  }
}
