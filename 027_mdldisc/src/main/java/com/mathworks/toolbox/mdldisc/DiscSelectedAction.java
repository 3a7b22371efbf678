/*
 * Discretizes the blocks selected in the model tree of the window passed to init. actionPerformed
 * first checks every selected node and stops with an error dialog at the first rule it breaks.
 * Only after all checks pass does it gather the nodes to process, give each the window's control
 * parameters and pass them to MdlDisc.discretizeBlocks. It then refreshes the tree's selection,
 * status labels and painting. init must run before any action event.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.tree.TreePath;

//==============================================================================
/**
 * <p/>
 * Action that discretizes the blocks selected in the model tree.
 */
//==============================================================================
class DiscSelectedAction extends DiscAction {

    //==========================================================================
    // Instance variables
    //==========================================================================
    MdlDiscWindow fMdlDiscWindow = null;
    //==========================================================================
    // Constructor
    //==========================================================================
    public DiscSelectedAction() {
        super("DiscSelected");
    }
    //==========================================================================
    // Methods
    //==========================================================================

    //==========================================================================
    public void init(MdlDiscWindow mdlDiscWindow) {
        // Must be set before actionPerformed runs, because that method dereferences this field
        // without a null check.
        fMdlDiscWindow = mdlDiscWindow;
    }
    //==========================================================================

    //==========================================================================
    // Event handlers
    //==========================================================================

    //==========================================================================
    public void actionPerformed(ActionEvent e) {
        if(!fMdlDiscWindow.fDiscTree.isLoaded)
            return;
        // Used as 0/1 flags: discVector marks that a configurable subsystem is selected, and
        // nonDiscVector marks that some other block is.
        int                 discVector         = 0;
        int                 nonDiscVector      = 0;
        // Counts the configurable subsystems selected, so a second one can be rejected.
        int                 presetBlkCount     = 0;
        TreePath[]          tpath              = fMdlDiscWindow.fDiscTree.getSelectionPaths();
        DiscControlParams   discControlParams  = null;
        if(tpath == null)
            return;
        // Holds the node for each selection path at the same index, so the second loop can reuse
        // it.
        DynamicDiscNode[]   treeNode           = new DynamicDiscNode[tpath.length];


        // With no control parameters the action ends quietly, without a message.
        discControlParams = fMdlDiscWindow.getDiscControlParams();
        if(discControlParams == null)
            return;

        for (int i = 0; i < tpath.length; i++) {
            treeNode[i] = ( DynamicDiscNode ) tpath[i].getLastPathComponent();
            // Rejects the selection when any ancestor of this node is also selected.
            if(isParentSelected(tpath[i])) {
                Util.showMsg(MdlDisc.getString("errblkchild"), MdlDisc.getString("error.Dialog.Title"));
                return;
            }
            if(treeNode[i].isInConfigurable())    {
               Util.showMsg(MdlDisc.getString("errblkinconf"), MdlDisc.getString("error.Dialog.Title"));
               return;
            }
            // A node without continuous blocks aborts the whole action, and nothing is
            // discretized.
            if (! treeNode[i].hasContinuous()) {
                Util.showMsg(MdlDisc.getString("errblk") + " " +
                             treeNode[i].getName() + " " +
                             MdlDisc.getString("errundisc"), MdlDisc.getString("error.Dialog.Title"));
                return;
            }
            else
            {
                if(treeNode[i].isConfigurable())          //This block is a Configurable subsystem.
                {
                   discVector   = 1;
                   presetBlkCount++;

                   //Only one Configurable subsystem is allowed to be Discretized at one time.
                   if(presetBlkCount > 1)
                   {
                       // For example, with two configurable subsystems selected, the second one
                       // raises the count to 2 and the action stops here.
                       Util.showMsg(MdlDisc.getString("errconfonebyone"), MdlDisc.getString("error.Dialog.Title"));
                       return;
                   }
                 }
                else
                {
                  nonDiscVector     = 1;
                }
            }
        }
        // One configurable subsystem selected together with one ordinary block sets both flags to
        // 1, so this mix is refused.
        if(discVector != 0 && nonDiscVector != 0)
        {
             Util.showMsg(MdlDisc.getString("errconfother"), MdlDisc.getString("error.Dialog.Title"));
             return;
        }

        Vector vec = new Vector();
        for (int i = 0; i < tpath.length; i++) {
            // The node is processed itself if it is discretizable, if output goes to a new model
            // ("new"), or if it is configurable. Otherwise its discretizable children are
            // processed in its place.
            if(treeNode[i].isDiscretizable() ||
                discControlParams.putInto.equalsIgnoreCase("new") ||
                treeNode[i].isConfigurable())   {
                treeNode[i].getDiscItem().setDiscControlParams(discControlParams);
                vec.addElement(treeNode[i]);

                if(discControlParams.putInto.equalsIgnoreCase("new"))  {

                    // Writing to a new model with library name "none" needs a writable directory.
                    // Because this check sits inside the loop, nodes earlier in the selection may
                    // already have received parameters when it returns.
                    if(fMdlDiscWindow.fDiscTree.libName.equalsIgnoreCase("none") && !MdlDisc.checkWritable())   {
                        Util.showMsg(MdlDisc.getString("errdirwritable"),MdlDisc.getString("error.Dialog.Title"));
                        return;
                    }

                    // Writing to a new model accepts only subsystem or block_diagram nodes.
                    if(!(treeNode[i].getType().equalsIgnoreCase("subsystem") ||
                         treeNode[i].getType().equalsIgnoreCase("block_diagram")))  {
                        Util.showMsg(MdlDisc.getString("errsubsysconf"), MdlDisc.getString("error.Dialog.Title"));
                        return;

                    }
                    else
                        MdlDisc.restoreSubSystem(treeNode[i]);
                }
            }
            else                            //This block is not a discretizable block.
            {                               //Process all of its descendants as independent blocks.
                // Each descendant gets the parameters and is added as a separate entry.
                DynamicDiscNode [] descendant = treeNode[i].getDiscretizableChildren();
                for (int j = 0; j < descendant.length ; j++) {
                    descendant[j].getDiscItem().setDiscControlParams(discControlParams);
                    vec.addElement(descendant[j]);
                }
            }
       }

       DynamicDiscNode[] selectedNode = new DynamicDiscNode[vec.size()];
       vec.copyInto(selectedNode);
       // The wait cursor stays on while discretizeBlocks runs and is reset to the default cursor
       // below.
       fMdlDiscWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      //pass the right vector to do discretization and
      //let the model tree know which nodes are selected,
      //so it can update the run time infomation.
      MdlDisc.discretizeBlocks(selectedNode,fMdlDiscWindow.fDiscTree.getSysName(),fMdlDiscWindow.fDiscTree.libName);
      // If row 0 is already selected, selecting it again would cause no selection change, so the
      // root is highlighted directly. Otherwise selecting row 0 notifies the tree's selection
      // listeners.
      if(fMdlDiscWindow.fDiscTree.isRowSelected(0))
        //update the status of tree
        fMdlDiscWindow.fDiscTree.discListener.hiliteNode((DynamicDiscNode)fMdlDiscWindow.fDiscTree.getModel().getRoot());
      else
        fMdlDiscWindow.fDiscTree.setSelectionRow(0);

      fMdlDiscWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      //Make sure that the discretization status is updated.
      DiscStatusTreeListener.updateDiscStatus((DynamicDiscNode)fMdlDiscWindow.fDiscTree.getModel().getRoot());
      // Repaints so the cell renderer can show the new discretized-state icons.
      fMdlDiscWindow.fDiscTree.repaint();
   }

    /**
     * Walks up from the parent to the root and returns true as soon as one ancestor path is
     * selected.
     */
    public boolean isParentSelected(TreePath tpath) {
       TreePath parent = tpath.getParentPath();
       while (parent != null) {
          if(fMdlDiscWindow.fDiscTree.isPathSelected(parent)) return true;
            parent = parent.getParentPath();
       }
       return false;
    }

}
