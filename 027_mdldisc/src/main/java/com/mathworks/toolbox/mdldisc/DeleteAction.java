/*
 * Runs a delete request for the node selected in the discretization tree. It applies the window's
 * current parameters to that node with putInto forced to "delete", then passes the node to
 * MdlDisc.discretizeBlocks as a one-element array. Afterwards it highlights the node and refreshes
 * its status.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

class DeleteAction extends DiscAction
{
  MdlDiscWindow fMdlDiscWindow = null;
  DynamicDiscNode ddn = null;

  public DeleteAction()
  {
    super( "Delete");
  }

  public void init( MdlDiscWindow fwin)
  {
    fMdlDiscWindow = fwin;
  }

  /**
   * Ignored until the tree is loaded, and while no node is selected.
   */
  public void actionPerformed( ActionEvent e)
  {
    if (!fMdlDiscWindow.fDiscTree.isLoaded)
    {
      return;
    }
    ddn = (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getLastSelectedPathComponent();
    if (ddn == null)
    {
      return;
    }
       DiscControlParams dcp = fMdlDiscWindow.getDiscControlParams();
       if (dcp == null) return;
       // putInto is overwritten after getDiscControlParams returns, so discretizeBlocks always
       // sees "delete" whatever the dialog chose; a null parameter set aborts without a message.
       dcp.putInto = "delete";
       ddn.getDiscItem().setDiscControlParams( dcp);
       // The wait cursor goes back to the default only if discretizeBlocks returns normally.
       fMdlDiscWindow.setCursor( new Cursor( Cursor.WAIT_CURSOR));
       MdlDisc.discretizeBlocks( new DynamicDiscNode[]{ddn}, fMdlDiscWindow.fDiscTree.getSysName(),
                                 fMdlDiscWindow.fDiscTree.libName);
       fMdlDiscWindow.fDiscTree.discListener.hiliteNode( ddn);
       fMdlDiscWindow.setCursor( new Cursor( Cursor.DEFAULT_CURSOR));
       DiscStatusTreeListener.updateDiscStatus( ddn);

  } // End of actionPerformed

}
