package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

class DiscCurrentAction
  extends DiscAction
{
  MdlDiscWindow fMdlDiscWindow = null;
  DynamicDiscNode ddn = null;

  public DiscCurrentAction()
  {
    super( "DiscCurrent");
  }

  public void init( MdlDiscWindow fwin)
  {
    fMdlDiscWindow = fwin;
  }

  /**
   * Runs only once the tree is loaded and a node is selected.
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

    // can't discretized those blocks that belongs to configurable blocks
    if (ddn.isInConfigurable())
    {
      Util.showMsg( MdlDisc.getString( "errblkinconf"), MdlDisc.getString( "error.Dialog.Title"));
      return;
    }

    // if no continuous states, Cancel
    if (!ddn.hasContinuous())
    {
      Util.showMsg( MdlDisc.getString( "errundiscblk"), MdlDisc.getString( "error.Dialog.Title"));
      return;
    }

    DiscControlParams dcp = fMdlDiscWindow.getDiscControlParams();
    if (dcp == null) return;

    ddn.getDiscItem().setDiscControlParams( dcp);
    // The root accepts only the "hardcode" mode; any other putInto is rejected with an error
    // before anything changes.
    if (ddn.isRoot() && !dcp.putInto.equalsIgnoreCase( "hardcode"))
    {
      Util.showErrMsg( MdlDisc.getString( "errmdlconf"), fMdlDiscWindow);
      return;
    }
    else if (ddn.isRoot())
    {
      // root node case, update all discretized data
      ddn.updateNodesDiscretizeData();
    }
    DynamicDiscNode[] ddns = null;
    // if the current node is continuous, or the putInto is
    // to new sub model copy, than we just
    // need to discretize itself
    if (ddn.isDiscretizable() || dcp.putInto.equalsIgnoreCase( "new") ||
        ddn.isConfigurable())
    {
      ddn.getDiscItem().setDiscControlParams( dcp);
      ddns = new DynamicDiscNode[1];
      ddns[0] = ddn;
      if (dcp.putInto.equalsIgnoreCase( "new"))
      {
        // With no library ("none"), a new copy needs a writable directory. This is checked before
        // restoreSubSystem, so a failure changes nothing.
        if (fMdlDiscWindow.fDiscTree.libName.equalsIgnoreCase( "none") &&
            !MdlDisc.checkWritable())
        {
          Util.showMsg( MdlDisc.getString( "errdirwritable"), MdlDisc.getString( "error.Dialog.Title"));
          return;
        }
        MdlDisc.restoreSubSystem( ddn);
      }
    }
    else
    {
      // else, we need to discretize all its discretizable children
      ddns = ddn.getDiscretizableChildren();
      // Every child takes the same dcp, replacing its own parameters.
      for (int i = 0; i < ddns.length; i++)
      {
        ddns[i].getDiscItem().setDiscControlParams( dcp);
      }
    }
    fMdlDiscWindow.setCursor( new Cursor( Cursor.WAIT_CURSOR));
    MdlDisc.discretizeBlocks( ddns, fMdlDiscWindow.fDiscTree.getSysName(),
        fMdlDiscWindow.fDiscTree.libName);
    fMdlDiscWindow.fDiscTree.discListener.hiliteNode( ddn);
    fMdlDiscWindow.setCursor( new Cursor( Cursor.DEFAULT_CURSOR));
    fMdlDiscWindow.fDiscTree.repaint();
  } // End of actionPerformed

} // End of DiscCurrentAction class
