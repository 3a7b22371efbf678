package com.mathworks.toolbox.nnet.matlab;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.nnet.v6.gui.layout.nnBorders;
import com.mathworks.toolbox.nnet.v6.gui.nnFonts;
import com.mathworks.toolbox.nnet.gui.NNImages;
import com.mathworks.toolbox.nnet.gui.NNLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Delay window shown while MATLAB is called.  Finish
 * explicitly provides a result which is passed to the
 * CallReturn Acceptor.
 */
public final class NNMatlabDelayWindow extends MJDialog {

  /**
   * Time to wait till MATLAB's progress bar
   * is activated when MATLAB call is within
   * a thread.
   */
  private final static int PRE_SHOW_DELAY = 250;

  /**
   * Once this MATLAB progress bar gets displayed,
   * it should remain active for seconds.  This keeps
   * these messages from flickering.
   */
  private final static int MIN_SHOW_DELAY = 1000;

  /**
   * After MATLAB's progress bar is finished, it
   * should remain active for seconds.  This keeps
   * these messages from flickering.
   */
  private final static int MIN_DONE_DELAY = 500;
  /**
   * 48x48 area. Its centre (24,24) is the rotation point used in paint().
   */
  private final static Dimension gearSize = new Dimension(48,48);
  public final JFrame parent;
  private NNCallReturn callReturn;
  private boolean preDelayOver;
  private boolean minDelayOver;
  private boolean finished;
  private volatile boolean resultReturned;
  private Object result;
  private Date finishedDate;
  private volatile double theta;
  private final static double theta_max = 2.0 * Math.PI;
  /**
   * 80 steps of 2π/80, one every 80 ms, make a full turn every 6.4 seconds.
   */
  private final static double theta_change = theta_max / 80.0;
  private final MJLabel waitLabel = new MJLabel();
  private final MJLabel titleLabel = new MJLabel("XXXXXXXXXXXXXXXXXXXXXX");
  private final MJLabel iconLabel = new MJLabel();
  private final static int delay = 80; // Milliseconds;

  /**
   * Gear image component, usued to produce the
   * moving cog animation.
   */
  MJComponent gear = new MJComponent() {
    public void paint(Graphics g) {
      Graphics2D g2D = (Graphics2D) g.create();
      g2D.setRenderingHints(NNLayout.RENDERING_HINTS);
      AffineTransform t =
        AffineTransform.getRotateInstance(theta,24.0,24.0);
      g2D.drawImage(NNImages.GEAR_IMAGE.get(),t,null);
      g2D.dispose();
    }
    public Dimension getPreferredSize() { return gearSize; }
    public Dimension getMinimumSize() { return gearSize; }
    public Dimension getMaximumSize() { return gearSize; }
  };

  /**
   * Constructor.
   */
  public NNMatlabDelayWindow(JFrame parent) {
    super(parent);
    this.parent = parent;
    titleLabel.setFont(nnFonts.WIZARD_TITLE_FONT);
    Box panel = Box.createVerticalBox();
    panel.add(titleLabel);
    panel.add(Box.createVerticalStrut(6));
    panel.add(waitLabel);
    panel = NNLayout.newHPanel(
      iconLabel,
      Box.createHorizontalStrut(6),
      panel,
      Box.createHorizontalStrut(6),
      gear);
    panel.setBorder(new CompoundBorder(
      new EmptyBorder(6,6,6,6),
      new CompoundBorder(
        nnBorders.newLineBorder(),
        new EmptyBorder(6,6,6,6))));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel,"North");
    setTitle("Waiting for MATLAB");
    setEnabled(false);
    setResizable(false);
    pack();
  }

  /**
   * Launch.
   */
  public synchronized void launch(NNCallReturn callReturn) {
      
    // Store callback.
    
    this.callReturn = callReturn;
    
    // Set title and icon.
    
    titleLabel.setText(callReturn.message);
    iconLabel.setIcon(callReturn.icon);
    waitLabel.setText("Please wait....");

    // Set location in center of parent.

    Point panelLocation =
      callReturn.delayWindow.parent.getLocation();
    Dimension parentSize =
      callReturn.delayWindow.parent.getSize();
    Point panelCenter = new
      Point(panelLocation.x + parentSize.width / 2,
            panelLocation.y + parentSize.height / 2);
    Dimension size = getSize();
    setLocation(panelCenter.x - size.width / 2,
                  panelCenter.y - size.height / 2);

    // Set delay window fields.
    
    theta = 0;
    finished = false;
    preDelayOver = false;
    minDelayOver = false;
    resultReturned = false;
    result = null;
    
    // Start minimum delay thread.
    
    new Thread() {
      public void run() {
	// preDelayOver is false right after launch(), so the dialog always waits PRE_SHOW_DELAY before
	// showing.
	if (!preDelayOver) {
	  try { sleep(PRE_SHOW_DELAY); } catch (Exception e) {}
        }
        // If finish() came within the pre-delay, the dialog never shows. minDelayPassed() then
        // finds the result already returned.
        if (preDelayPassed()) {
          try { Thread.sleep(MIN_SHOW_DELAY);} catch (Exception e) {}
        }
        minDelayPassed();
      }
    }.start();
  }
  
  /**
   * Pre delay passed.
   * @return True if pre-delay passed.
   */
  private synchronized boolean preDelayPassed() {
    if (finished) return false;
    preDelayOver = true;
    setVisible(true);
    new Thread() {
      public void run() {
	// The animation stops once the result is returned, and theta wraps to stay within 0..2π.
	while (!resultReturned) {
	  try { sleep(delay); } catch (Exception e) {}
	  theta += theta_change;
	  if (theta > theta_max) theta -= theta_max;
	  gear.repaint();
	}
      }
    }.start();
    return true;
  }
  
  /**
   * Minimum delay passed.
   */
  private synchronized void minDelayPassed() {
    minDelayOver = true;
    if (finished) returnResult();
  }

  /**
   * Finish with a result.
   */
  public synchronized void finish(Object result) {
    finishedDate = new Date();
    finished = true;
    this.result = result;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        waitLabel.setText("Done.");
      };
    });
    // Returns at once if the dialog never showed or has shown for MIN_SHOW_DELAY. Otherwise
    // minDelayPassed() returns the result when that delay ends.
    if (!preDelayOver | minDelayOver) {
      returnResult();
    }
  }
    
  /**
   * Return result to parent.
   */
  private synchronized void returnResult() {

    // Return result only once.

    if (resultReturned) return;
      
    // After finish, before returning result,
    // allow the scheduling to settle.

    if (isVisible()) {
      // Keeps "Done." on screen for MIN_DONE_DELAY after finish(). Finished 200 ms ago means a 300
      // ms sleep. At 500 ms or more there is no sleep.
      Date date = new Date();
      long dateMillis = date.getTime();
      long finishedMillis = finishedDate.getTime();
      long ndelayMillis = Math.max(MIN_DONE_DELAY-(dateMillis-finishedMillis),0);
      try { Thread.sleep(ndelayMillis); } catch (Exception e) {}
      setVisible(false);
    }

    // Return focus to the parent.

    callReturn.delayWindow.parent.toFront();

    // Return result later to allow scheduling to settle.

    resultReturned = true;
    // accept() runs later on the event dispatch thread, after the dialog is hidden and the parent
    // is brought to front.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        callReturn.accept(result);
      };
    });
  }
}
