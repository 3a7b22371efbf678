package com.mathworks.toolbox.optim;

import com.mathworks.mwswing.MJTextField;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Text field of the optimization tool that accepts dropped text (such as a variable name dragged
 * from the workspace). The dropped text replaces the selection, then drop is called so that a
 * subclass can store the new value.
 */
public class OptimGUITextField extends MJTextField {

    public OptimGUITextField() {
        super();
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
                try {
                    e.acceptDrop(DnDConstants.ACTION_COPY);
                    String text = (String) e.getTransferable().getTransferData(DataFlavor.stringFlavor);
                    replaceSelection(text);
                    e.dropComplete(true);
                } catch (Exception ex) {
                    e.dropComplete(false);
                    return;
                }
                OptimGUITextField.this.drop(e);
            }
        }, true);
    }

    // Called after text has been dropped into the field.
    public void drop(DropTargetDropEvent e) {
    }
}
