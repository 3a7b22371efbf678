package com.mathworks.toolbox.simulink.signalviewer;

import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

  /** Hidden frame that owns the Signal Viewer work dialog.
   */
public class SViewer extends Frame
{
  /** SViewer constructor
   */
  public SViewer()
  {
    setLayout(null);
    setVisible(false);
    // This is only a placeholder size; addNotify adds the insets to it once the peer supplies
    // them.
    setSize(getInsets().left + getInsets().right + 1, getInsets().top + getInsets().bottom + 1);

    setTitle("A Basic Application");
    ResLoader lCallback = new ResLoader(this);
    Image lImage = lCallback.loadImage("resources/icon.gif");
    lCallback.waitForPendingImages();
    setIconImage(lImage);

    // Capture close events for the main window.
    SymWindow aSymWindow = new SymWindow();
    addWindowListener(aSymWindow);
  }

  /** SViewer constructor
   */
  public SViewer(String sTitle)
  {
    this();
    // Make this window have the title passed in.
    setTitle(sTitle);
  }

  /** Opens the Signal Viewer work dialog.
   */
  public void WDLaunch()
  {
    // The dialog is non-modal. Each call creates a new dialog and replaces the reference in WD.
    WD = new WorkDialog(this, "Signal Viewer", false);
    WD.show();
  }

  /** Main entry point when this application is run stand alone.
   */
  public static void main(String args[])
  {
    SViewer lSViewer = new SViewer();
    lSViewer.WDLaunch();
  }

  public WorkDialog WD;

  /** addNotify() is called when the peer of this Frame is created.
   * The insets are known only then, so the frame size and the
   * component locations are adjusted by them once.
   */
  public void addNotify()
  {
    // Record the size of the window, prior to calling the parent addNotify.
    Dimension lDimension = getSize();

    // The size is read before the peer exists, so the real insets can then be added on top of it.
    super.addNotify();

    // Without this guard a later addNotify, such as after dispose and show, would add the insets
    // to the size and shift the components a second time.
    if (fComponentsAdjusted)
      return;

    // Adjust components according to the insets.
    setSize(getInsets().left + getInsets().right + lDimension.width,
            getInsets().top + getInsets().bottom + lDimension.height);
    Component aComponents[] = getComponents();
    for (int i = 0; i < aComponents.length; i++)
    {
      Point point = aComponents[i].getLocation();
      // With a null layout, locations are absolute, so each component is moved right and down past
      // the frame border.
      point.translate(getInsets().left, getInsets().top);
      aComponents[i].setLocation(point);
    }

    fComponentsAdjusted = true;
  }

  boolean fComponentsAdjusted = false;

  class SymWindow extends WindowAdapter
  {
    public void windowClosing(WindowEvent event)
    {
      Object object = event.getSource();
      // Only a close of this frame disposes it; events from other sources are ignored.
      if (object == SViewer.this)
        Frame1_WindowClosing(event);
    }
  }

  /** Close the applications window.
   */
  void Frame1_WindowClosing(WindowEvent event)
  {
    dispose();
  }

}
