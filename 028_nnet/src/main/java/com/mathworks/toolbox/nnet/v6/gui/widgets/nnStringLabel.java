package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.image.nnPainting;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * MATLAB Enhanced Label Control.
 * 
 * MathWorks Calls
 * ------------------
 * JLabel
 * Graphics
 */
@SuppressWarnings("serial")
public class nnStringLabel extends MJLabel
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
   * Constructor
   * @param name           - String            - Component name.
   * @param stringVariable - nnDynamic<String> - Dynamic string variable used to assign control's text.
   * @param font           - Font              - Label font.
   */
  protected nnStringLabel(String name, nnDynamic<String> stringVariable, Font font)
  {
    // Initialize variables
    
    setName(name);
    // The variable must be non-null, since addWatcher is called on it below.
    this.stringVariable = stringVariable;

    // Set font

    setFont(font);
    
    // Watch data changes

    stringVariable.addWatcher(changeWatcher);
    // The text is set once now. After that, each change of the variable resets it, with no
    // equality check.
    updateControl();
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
    // Set text
    
    setText(stringVariable.get());
  }

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Painting
  
  public void update(Graphics graphics)
  {
    Graphics2D g2 = (Graphics2D) graphics;
    // Hints are set on the graphics passed in, not on a copy, so they stay in effect for later
    // painting with it. The cast requires a Graphics2D.
    g2.setRenderingHints(nnPainting.RENDERING_HINTS);
    super.update(g2);
  }

  public void paint(Graphics graphics)
  {
    Graphics2D g2 = (Graphics2D) graphics;
    g2.setRenderingHints(nnPainting.RENDERING_HINTS);
    super.paint(g2);
  }
}
