package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.image.nnPainting;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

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
public class nnIconLabel extends MJLabel
{
  /**
   * Dynamic variable of nnIcon type used to update control.
   */
  private final nnDynamic<nnIcon> iconVariable;

  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher changeWatcher = new nnChangeWatcher() { public void changed() { updateControl(); } };
  
  /**
   * Constructor
   * @param name         - String            - Component name.
   * @param iconVariable - nnDynamic<nnIcon> - Dynamic icon variable assigned to control's icon.
   */
  protected nnIconLabel(String name, nnDynamic<nnIcon> iconVariable)
  {
    // Initialize variables
    
    setName(name);
    this.iconVariable = iconVariable;

    // Watch data changes

    iconVariable.addWatcher(changeWatcher);
    // The icon is set once now. After that, each change of the variable resets it.
    updateControl();
  }
  
  /**
   * Called when control no longer used.
   */
  public void dispose()
  {
    // Stop watching data changes
    
    iconVariable.removeWatcher(changeWatcher);
  }
      
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Control updating

  /**
   * Update control from data variable.
   */
  private void updateControl() 
  {
    // Set icon

    nnIcon icon = iconVariable.get(); 
    // A null icon value clears the label's icon.
    setIcon(icon == null ? null : icon.toImageIcon());
  }

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Painting
  
  public void update(Graphics graphics)
  {
    Graphics2D g2 = (Graphics2D) graphics;
    // Hints are set on the graphics passed in, not on a copy, so they stay in effect for whatever
    // paints with it afterwards. The cast requires a Graphics2D.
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
