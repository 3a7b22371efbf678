/*
 * Closes the discretizer window by dispatching a synthetic window-closing event to it, so the
 * window's own closing handlers run as they would for the title-bar close button.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

class CloseAction extends DiscAction
{
  MdlDiscWindow fMdlDiscWindow = null;

  public CloseAction()
  {
    super( "Close");
  }

  public void init( MdlDiscWindow fwin)
  {
    fMdlDiscWindow = fwin;
  }

  public void actionPerformed( ActionEvent e)
  {
    // Does nothing until init has supplied the window.
    if (fMdlDiscWindow != null)
    {
      WindowEvent wevnt = new WindowEvent( fMdlDiscWindow, 
          WindowEvent.WINDOW_CLOSING);
      fMdlDiscWindow.dispatchEvent( wevnt);
    }
  } // End of actionPerformed

}
