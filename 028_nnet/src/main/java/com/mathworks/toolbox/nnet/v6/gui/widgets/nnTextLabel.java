package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.nnet.v6.gui.nnStyle;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Dimension;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * MATLAB Enhanced Text Control.
 * 
 * MathWorks Calls
 * ------------------
 * JTextArea
 */
@SuppressWarnings("serial")
public class nnTextLabel extends MJTextArea
{
  /**
   * Dynamic variable of String type used to update control.
   */
  private final nnDynamic<String> stringVariable;

  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher changeWatcher = new nnChangeWatcher() { public void changed() { updateControl(); } };

  /**
   * Updates whenever caret position within text.
   */
  private final CaretListener caretListener = new CaretListener() {
    public void caretUpdate(CaretEvent e) {
      // setText moves the caret, so every change from the variable is also written back to it.
      updateVariable();
    }
  };

  /**
   * Constructor
   * @param name           - String            - Component name.
   * @param stringVariable - nnDynamic<String> - Dynamic string variable used to assign control's text.
   * @param width          - int               - Fixed control width.
   * @param height         - int               - Fixed control height.
   */
  protected nnTextLabel(String name, nnDynamic<String> stringVariable, int width, int height)
  {
    // Initialize variables
    
    super(stringVariable.get());
    setName(name);
    this.stringVariable = stringVariable;
    
    // Watch data changes

    stringVariable.addWatcher(changeWatcher);
    
    // Watch typed text
    
    addCaretListener(caretListener);
    // The text already came from super, so this normally finds a match and does nothing.
    updateControl();

    // Size
    
    Dimension size = new Dimension(width, height);
    // Fixed size: minimum, maximum and preferred are all the given width and height.
    setMinimumSize(size);
    setMaximumSize(size);
    setPreferredSize(size);
    setSize(size);
    
    // Appearance

    setFont(nnStyle.DEFAULT_LABEL_FONT);
    // The panel background and disabled editing make the area look like a label, while wrapping at
    // word breaks keeps long text inside the width.
    setBackground(new MJPanel().getBackground());
    setEditable(false);
    setLineWrap(true);  
    setEditable(false);
    setWrapStyleWord(true);
  }

  /**
   * Constructor
   * @param name           - String            - Component name.
   * @param stringVariable - nnDynamic<String> - Dynamic string variable used to assign control's text.
   */
  protected nnTextLabel(String name, nnDynamic<String> stringVariable) {

    // Initialize variables
    
    super(stringVariable.get());
    setName(name);
    this.stringVariable = stringVariable;
    
    // Watch data changes

    stringVariable.addWatcher(changeWatcher);
    
    // Watch typed text
    
    addCaretListener(caretListener);
    // No size is fixed in this form; the layout decides it.
    updateControl();

    // Appearance

    setFont(nnStyle.DEFAULT_LABEL_FONT);
    setBackground(new MJPanel().getBackground());
    setEditable(false);
    setLineWrap(true);  
    setEditable(false);
    setWrapStyleWord(true);
  }
  /**
   * Called when control no longer used.
   */
  public void dispose()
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
    // The match check ends the round trip: the caret listener's write notifies the watcher, which
    // finds equal text and stops instead of setting it again. Both null counts as a match.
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
    stringVariable.set(getText());
  }
}
