package com.mathworks.toolbox.nnet.v6.gui.widgets;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.toolbox.nnet.gui.NNLayout;
import com.mathworks.toolbox.nnet.v6.gui.nnIcon;
import com.mathworks.toolbox.nnet.v6.variables.nnChangeWatcher;
import com.mathworks.toolbox.nnet.v6.variables.nnDynamic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

/**
 * Spins an image until some event takes place.
 * 
 * MathWorks Calls
 * ------------------
 * Thread
 * Image
 * Graphics2D
 */
@SuppressWarnings("serial")
public class nnSpinningIconLabel extends MJComponent
{
  private static final int INITIAL_DELAY_MILLISECS = 250;
  private static final int UPDATE_DELAY_MILLISECS = 60;
  private static final double TWO_PI = 2.0 * Math.PI;
  /**
   * Angle added on each tick, about 0.157 radians every 60 milliseconds.
   */
  private static final double ANGLE_SHIFT = 0.15707963267948966;   // Must be a double
  
  private final nnDynamic<nnIcon> iconVariable;
  private final nnDynamic<Boolean> spinningVariable;
  private final Dimension fullSize;
  private final double spinDiameter;
  private final double spinRadius;
  private final double radiusX, radiusY, insetX, insetY;
  private double angle = 0.0;
  /**
   * Non-null while a spin should run. The running thread keeps going only while this field still
   * refers to it, so clearing the field stops the spin.
   */
  private volatile Thread spinThread = null;
  
  /**
   * Watches for data variable changes to update control.
   */
  private final nnChangeWatcher iconWatcher = new nnChangeWatcher() { public void changed() { repaint(); } };

  /**
   * Watches for spinning data variable changes to update when spinner runs.
   */
  private final nnChangeWatcher spinningWatcher = new nnChangeWatcher() { public void changed() { updateSpinning(); } };
  
  /**
   * Constructor
   * @param name             - String             - Component name.
   * @param iconVariable     - nnDynamic<nnIcon>  - Dynamic variable supplying the spun icon.
   * @param spinningVariable - nnDynamic<Boolean> - Dynamic variable telling whether the icon spins.
   */
  protected nnSpinningIconLabel(String name, nnDynamic<nnIcon> iconVariable, nnDynamic<Boolean> spinningVariable)
  {
    // Initialize variables
    
    setName(name);
    this.iconVariable = iconVariable;
    this.spinningVariable = spinningVariable;

    // The icon must be non-null here. The size is fixed from this first image; later icon changes
    // repaint without resizing.
    Image image = iconVariable.get().toImage();
    double width = image.getWidth(null);
    double height = image.getHeight(null);
    // The diagonal lets the image turn to any angle inside the square. Example: 30 by 40 gives 50,
    // with insets of 10 and 5.
    spinDiameter = Math.sqrt(width*width + height*height);
    fullSize = new Dimension((int) spinDiameter, (int) spinDiameter);
    
    spinRadius = spinDiameter / 2.0;
    radiusX = width / 2.0;
    radiusY = height / 2.0;
    insetX = spinRadius - width / 2.0;
    insetY = spinRadius - height / 2.0;
    
    setSize(fullSize);

    // Watch data changes

    iconVariable.addWatcher(iconWatcher);
    spinningVariable.addWatcher(spinningWatcher);
    updateSpinning();
  }
  
  /**
   * Called when control no longer used.
   */
  public void retire()
  {
    // Stop watching data changes
    
    iconVariable.removeWatcher(iconWatcher);
    spinningVariable.removeWatcher(spinningWatcher);
  }
      
  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Painting
  
  public void paint(Graphics graphics)
  {
    Image image = iconVariable.get().toImage();
    // A copy, so the translation and hints do not reach the caller's graphics.
    Graphics2D g = (Graphics2D) graphics.create();
    g.setRenderingHints(NNLayout.RENDERING_HINTS);
    
    g.translate(insetX, insetY);
    // Rotation is about the image center.
    g.drawImage(image, AffineTransform.getRotateInstance(angle,radiusX,radiusY), null);
    g.translate(-insetX, -insetY);
    g.dispose();
  }

  public Dimension getSize() { return fullSize; }
  public Dimension getPreferredSize() { return fullSize; }
  public Dimension getMinimumSize() { return fullSize; }
  public Dimension getMaximumSize() { return fullSize; }

  // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
  //  Spinning
  
  private void updateSpinning() {
    boolean spinning = (spinningVariable.get()).booleanValue();
    setSpinning(spinning);
  }
  
  /**
   * Stopping only clears the field, and the thread notices on its next tick. Starting while a
   * thread is already set does nothing.
   */
  private void setSpinning(boolean spinning) {
    // Stop spinning
    
    if (!spinning) {
      spinThread = null;
      return;
    }
    
    // Continue spinning
    
    if (spinThread != null) return;

    // Start spinning

    spinThread = new Thread() {
      public void run() {
        // Any exception, including an interrupt during sleep, ends the spin.
        try {
          // Wait a bit before starting process bar
          
          sleep(INITIAL_DELAY_MILLISECS);
          
          while (spinThread == this) {
            sleep(UPDATE_DELAY_MILLISECS);
            angle += ANGLE_SHIFT;
            // Keeps the angle within one turn.
            if (angle > TWO_PI) angle -= TWO_PI;
            repaint();
          }
          // After stopping, the image is drawn upright again.
          angle = 0.0;
          repaint();
        } catch (Exception e) {
        }
        if (spinThread == this) spinThread = null;
      }
    };
    
    spinThread.start();
  }
}
