/*
 * Accepts files dragged onto the editor and opens them. A drag that carries a Java file list is
 * accepted as a copy. On drop, each entry that is a regular file is opened by its canonical path,
 * and the drop is reported as complete or failed. The remaining listener callbacks do nothing.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

public class EditorStandaloneDropTargetListener implements DropTargetListener {

    public EditorStandaloneDropTargetListener() {
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
		// Only file lists are accepted for dropping.
		if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ||
			dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY); 
		} 
		else {
			dtde.rejectDrag(); 
		}
    }

    public void drop(DropTargetDropEvent dtde) {
		try {
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// The drop is accepted before its transferable data is read, as AWT drag and drop
				// expects.
				dtde.acceptDrop(DnDConstants.ACTION_COPY); 
				
				// Get the file list and open each regular file in it.
				Transferable t = dtde.getTransferable();
				File[] fileList = MJDataFlavor.decodeJavaFileListFlavor(t);
				// Directories and other entries that are not regular files are skipped without
				// notice.
				for (int i = 0; i < fileList.length; i++) 
				if (fileList[i].isFile())
					MLEditorServices.openDocument(fileList[i].getCanonicalPath());
				dtde.dropComplete(true);
				// Returning here skips the rejectDrop call at the end.
				return;
			} 
		} 
		catch (UnsupportedFlavorException e) 
		{
			e.printStackTrace();
			// Passing false tells the drag source that the transfer failed.
			dtde.dropComplete(false);
			return;
		} 
		catch (IOException e) 
		{
			// Files opened before an IOException stay open.
			e.printStackTrace();
			dtde.dropComplete(false);
			return;
		}

		// Reached for unsupported flavors.
		dtde.rejectDrop();
    }
    
    public void dropActionChanged(DropTargetDragEvent dte) {
    }
}
