/*
 * Action registered under the key "About" whose actionPerformed opens the Simulink About dialog
 * through a static call; init keeps a reference to the owning window.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.toolbox.simulink.aboutdlg.AboutSimulinkDialog;

import java.awt.event.ActionEvent;

class AboutAction extends DiscAction
{
  MdlDiscWindow fMdlDiscWindow = null;

  public AboutAction()
  {
    super( "About");
  }

  public void init( MdlDiscWindow fwin)
  {
    fMdlDiscWindow = fwin;
  }

  public void actionPerformed( ActionEvent e)
  {
    AboutSimulinkDialog.showTheDialog();
  } // End of actionPerformed

}
