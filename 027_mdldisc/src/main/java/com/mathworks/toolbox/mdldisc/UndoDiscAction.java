package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

/**
 * Action that reverts discretization of the selected node after three checks. Does nothing until
 * the tree is loaded.
 */
class UndoDiscAction extends DiscAction {

    MdlDiscWindow fMdlDiscWindow = null;
    /**
     * The node of the most recent undo request.
     */
    DynamicDiscNode ddn = null;

    public UndoDiscAction() {
        super ("UndoDisc");
    }

    public void init (MdlDiscWindow mainWin) {
        fMdlDiscWindow = mainWin;
    }

    public void actionPerformed(ActionEvent evt) {
        //if the Tree hasn't been loaded
        if (!fMdlDiscWindow.fDiscTree.isLoaded) return;

        ddn = (DynamicDiscNode) fMdlDiscWindow.fDiscTree.getLastSelectedPathComponent();
        if (ddn == null) return;

		// Checks run in this order, so a node inside a configurable subsystem reports that error
		// even if it also lacks continuous blocks.
		if (ddn.isInConfigurable()) {
        	Util.showMsg(MdlDisc.getString("errundoinconf"), MdlDisc.getString("error.Dialog.Title"));
			return;
		}
		
        if (!ddn.hasContinuous()) {
            Util.showMsg(MdlDisc.getString("errblkundisc"), MdlDisc.getString("error.Dialog.Title"));
			return;
        }
        
        // Only undoable nodes get past this check. The transition update, restore, reset, repaint
        // and status refresh then run in that order.
        if (!ddn.isUndoable()) {
            Util.showMsg(MdlDisc.getString("errnotdisc"), MdlDisc.getString("error.Dialog.Title"));
			return;
        }
        
        //update the transition matrix associated with the discretized total root super system                
        fMdlDiscWindow.fDiscTree.discListener.updatetotalRootTrans(ddn);
        //do undo work for a Subsystem
        MdlDisc.restoreSubSystem(ddn);
        //do undo work for a DynamicDiscNode
        ddn.resetAfterUndo();
        //do repaint
        fMdlDiscWindow.fDiscTree.repaint();
        //update the status tree so that the status of blocks can be seen in the tree branch.
        fMdlDiscWindow.fDiscTree.discListener.hiliteNode(ddn);

        //update the discretization status
        DiscStatusTreeListener.updateDiscStatus(ddn);
    }
}
