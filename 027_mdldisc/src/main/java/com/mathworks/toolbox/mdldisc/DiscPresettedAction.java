/*
 * Discretizes every node marked as preset in one batch. It gathers the preset nodes from the tree
 * root and cancels the whole run with a message if any of them has a preset ancestor, lies inside
 * a configurable block or has no continuous states. Each remaining node is then expanded into the
 * nodes actually passed to MdlDisc.discretizeBlocks. Afterwards the preset marks are cleared, the
 * root is reselected or rehighlighted, and the status and painting are refreshed.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

class DiscPresettedAction extends DiscAction
{
  MdlDiscWindow fMdlDiscWindow = null;

  public DiscPresettedAction()
  {
    super( "DiscPresetted");
  }

  public void init( MdlDiscWindow fwin)
  {
    fMdlDiscWindow = fwin;
  }

  public void actionPerformed( ActionEvent e)
  {
    DynamicDiscNode[] preset = null;
    DynamicDiscNode[] discret = null;

    if (!fMdlDiscWindow.fDiscTree.isLoaded)
    {
      return;
    }
    DynamicDiscNode rootdd = (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getModel().getRoot();

    preset = rootdd.getPresetNodes();

    // Only null means no presets; an empty array passes every check and calls discretizeBlocks
    // with no nodes.
    if (preset == null)
    {
      //No nodes are predefined !
      Util.showMsg( MdlDisc.getString( "errnoblkpreset"), MdlDisc.getString( "error.Dialog.Title"));
      return;
    }

    // cancel if any of the children of the preset node
    // are predefined nodes.
    for (int i = 0; i < preset.length; i++)
    {
      // All checks finish before any parameter, subsystem or model is changed, so one bad node
      // cancels the run with nothing applied.
      if (isParentPreset( preset[i]))
      {
        Util.showMsg( MdlDisc.getString( "errblkchildpreset"), MdlDisc.getString( "error.Dialog.Title"));
        return;
      }
      // cancel if the node that is to be discretized is part of a configurable subsystem block.
      if (preset[i].isInConfigurable())
      {
        Util.showMsg( MdlDisc.getString( "errblkinconf"), MdlDisc.getString( "error.Dialog.Title"));
        return;
      }

      // cancel if any node is undiscretizable
      if (!preset[i].hasContinuous())
      {
        Util.showMsg( MdlDisc.getString( "errblk") + " " + preset[i].getName() +
            " " + MdlDisc.getString( "errundisc"), MdlDisc.getString( "error.Dialog.Title"));
        return;
      }
    }

    // The Vector keeps queue order: nodes follow preset order, and the children of one preset node
    // stay together.
    Vector newv = new Vector();

    // assuming discretize options are valid
    for (int i = 0; i < preset.length; i++)
    {
      // A preset node that is not discretizable itself, is not put into a new copy and is not
      // configurable stands for its discretizable children. Each child gets the parent's
      // parameters and is queued in the parent's place.
      if (!preset[i].isDiscretizable() &&
          !preset[i].getDiscControlParams().putInto.equalsIgnoreCase( "new") &&
          !preset[i].isConfigurable())
      {
        DiscControlParams dcp = preset[i].getDiscControlParams();
        DynamicDiscNode[] dd = preset[i].getDiscretizableChildren();
        for (int j = 0; j < dd.length; j++)
        {
          dd[j].getDiscItem().setDiscControlParams( dcp);
          newv.addElement( dd[j]);
        }
      }
      else
      {
        newv.addElement( preset[i]);
        if (preset[i].getDiscControlParams().putInto.equalsIgnoreCase( "new"))
        {
          // For "new", writability is checked only when libName is "none". A failure returns after
          // earlier nodes in this loop may already have had restoreSubSystem called.
          if (fMdlDiscWindow.fDiscTree.libName.equalsIgnoreCase( "none") &&
              !MdlDisc.checkWritable())
          {
            Util.showMsg( MdlDisc.getString( "errdirwritable"), MdlDisc.getString( "error.Dialog.Title"));
            return;
          }
          MdlDisc.restoreSubSystem( preset[i]);
        }
      }
    }
    discret = new DynamicDiscNode[newv.size()];
    newv.copyInto( discret);
    fMdlDiscWindow.setCursor( new Cursor( Cursor.WAIT_CURSOR));
    MdlDisc.discretizeBlocks( discret, fMdlDiscWindow.fDiscTree.getSysName(),
        fMdlDiscWindow.fDiscTree.libName);
    // The preset marks are cleared only after discretizeBlocks returns, so the next run starts
    // with none set.
    for (int i = 0; i < preset.length; i++)
    {
      preset[i].getDiscItem().isPreset = false;
    }
    // Re-selecting a row that is already selected fires no selection event in Swing, so this
    // branch calls hiliteNode on the root directly.
    if (fMdlDiscWindow.fDiscTree.isRowSelected( 0))
    {
      fMdlDiscWindow.fDiscTree.discListener.hiliteNode( (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getModel().getRoot());
    }
    else
    {
      fMdlDiscWindow.fDiscTree.setSelectionRow( 0);
    }
    fMdlDiscWindow.setCursor( new Cursor( Cursor.DEFAULT_CURSOR));
    DiscStatusTreeListener.updateDiscStatus( (DynamicDiscNode)
        fMdlDiscWindow.fDiscTree.getModel().getRoot());
    fMdlDiscWindow.fDiscTree.repaint();
  } // End of actionPerformed

  /**
   * Walks up the parents until getParent returns null and returns true if any ancestor, but not
   * the node itself, is preset.
   */
  public boolean isParentPreset( DynamicDiscNode ddn)
  {
    DynamicDiscNode ddnp = (DynamicDiscNode) ddn.getParent();
    while (ddnp != null)
    {
      if (ddnp.getDiscItem().isPreset)
      {
        return( true);
      }
      ddnp = (DynamicDiscNode) ddnp.getParent();
    }
    return( false);
  } // End of isParentPreset

}
