/*
 * Opens the demo page with MATLAB's web command, using which to find mdldiscdemo.html on the path;
 * the completion observer ignores both the result and any error.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.jmi.CompletionObserver;

import java.awt.event.ActionEvent;

class DemoAction extends DiscAction
{
  MdlDiscWindow fMdlDiscWindow = null;

  public DemoAction()
  {
    super( "Demo");
  }

  public void init( MdlDiscWindow fwin)
  {
    fMdlDiscWindow = fwin;
  }

  public void actionPerformed( ActionEvent e)
  {
    MdlDisc.MATLAB.evalConsoleOutput( "web(['file:///' which('mdldiscdemo.html')]);", new CompletionObserver() { 
      public void completed( int id, Object error) { } } );
  } // End of actionPerformed

} // End of class
