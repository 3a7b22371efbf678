// Stand-in for the maker's desktop widget library MatlabDropTargetListener: a file dropped on the desktop
// is opened by the engine (an "open" command, seen in the engine stand-in's record).
package com.mathworks.mlwidgets.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class MatlabDropTargetListener extends java.awt.dnd.DropTargetAdapter {
    public void drop(DropTargetDropEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            for (Object file : (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
                com.mathworks.jmi.Matlab.mtEval("open('" + ((File) file).getPath().replace("'", "''") + "')");
            }
            event.dropComplete(true);
        } catch (Exception e) {
            event.dropComplete(false);
        }
    }
}
