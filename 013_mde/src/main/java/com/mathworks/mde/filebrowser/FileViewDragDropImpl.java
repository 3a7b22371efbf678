package com.mathworks.mde.filebrowser;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

// This class implements the Drag and Drop interfaces
public class FileViewDragDropImpl implements DropTargetListener, DragGestureListener,
	DragSourceListener {
    private static FileView sView;
    private static FileViewDragDropImpl sImpl;
    private int[] fOriginalSelection;

    private int fLastDragOverRow;
    private boolean fIsDragSource = false; // whether the current drag started from this view (no drop on files then)

    /**
     * The constructor stores into static fields, so every caller shares one view and one instance.
     */
    private FileViewDragDropImpl(FileView sView) {
        FileViewDragDropImpl.sView = sView;
        sImpl = this;
    }

    // this class should only have one instance
    static FileViewDragDropImpl getInstance(FileView sView) {
        // The first caller's FileView wins; any view passed on later calls is ignored.
        if (sImpl == null)
            new FileViewDragDropImpl(sView);
        return sImpl;
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
	int dragAction = dge.getDragAction();
	
        // Only moving or copying the files is handled
	if ((dragAction != DnDConstants.ACTION_MOVE)
	        && (dragAction != DnDConstants.ACTION_COPY)) {
	    return;
	}
	
	Cursor cursor = null;
	
	switch (dge.getDragAction()) {
	case DnDConstants.ACTION_MOVE:
		cursor = MJDragCursorUtilities.getCursor(2);		        
		break;
	case DnDConstants.ACTION_COPY:
		cursor = MJDragCursorUtilities.getCursor(1);
		break;
	default:
		return;
	}
			
	// store and copy the currently selected files to a file clipboard
        fOriginalSelection = sView.getSelectedRows();
	String[] fileNames = sView.getSelectedFiles();
	File[] files = new File[fileNames.length];
	for (int i=0; i<fileNames.length; i++) {
	    files[i] = new File(fileNames[i]);
	}
	
	// Files are encoded in the file-list flavor, the only flavor that dragEnter, dragOver and drop
	// on the target side accept.
	Transferable target_transf = MJDataFlavor.encodeJavaFileListFlavor(files);
	
        // a drag is starting
        fIsDragSource = true;
	
		// fIsDragSource is already true when this is called, so this view's own drop-target
		// callbacks treat the drag as self-originated. dragDropEnd resets it.
		sView.getDragSource().startDrag(
				dge, 
				MJDragCursorUtilities.getCursor(1),
				MJDragCursorUtilities.getMacImageToDrag(), 
				new Point(0,0), 
				target_transf, 
				this);
    }


    public void dragEnter(DragSourceDragEvent ds) {
	Cursor cursor = null;
	// The cursor is replaced only when it differs from the one for the current action. Any other
	// action falls back to the copy cursor.
	Cursor cnCur = ds.getDragSourceContext().getCursor();
	int myAction = ds.getUserAction();
	switch (myAction) {
	    case DnDConstants.ACTION_MOVE:
	        if (!cnCur.equals(MJDragCursorUtilities.getCursor(2)))
	            cursor = MJDragCursorUtilities.getCursor(2);
	        break;
	    case DnDConstants.ACTION_COPY:
	        if (!cnCur.equals(MJDragCursorUtilities.getCursor(1)))
	            cursor = MJDragCursorUtilities.getCursor(1);
	        break;
	    default:
	        cursor = MJDragCursorUtilities.getCursor(1);
	}
	
	if (cursor != null)
	    ds.getDragSourceContext().setCursor(cursor);
    }


    /**
     * Sets the no-drop cursor when the drag leaves a drop target.
     */
    public void dragExit(DragSourceEvent dse) {
	dse.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }


    public void dragOver(DragSourceDragEvent dsde) {
	Cursor cursor = null;
	// Same cursor rule as dragEnter, applied on every move.
	Cursor cnCur = dsde.getDragSourceContext().getCursor();
	int myAction = dsde.getUserAction();
	switch (myAction) {
	    case DnDConstants.ACTION_MOVE:
	        if (!cnCur.equals(MJDragCursorUtilities.getCursor(2))) {
	            cursor = MJDragCursorUtilities.getCursor(2);
	        }
	        break;
	    case DnDConstants.ACTION_COPY:
	        if (!cnCur.equals(MJDragCursorUtilities.getCursor(1))) {
	            cursor = MJDragCursorUtilities.getCursor(1);
	        }
	        break;
	    default:
	        cursor = MJDragCursorUtilities.getCursor(1);
	}
	
	if (cursor != null) {
	    dsde.getDragSourceContext().setCursor(cursor);
	}
    } // dragOver

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * Called when a drag started from this view has finished
     */
    public void dragDropEnd(java.awt.dnd.DragSourceDropEvent dsde) {
        // the drag is over
        fIsDragSource = false;
        
	// After any drag from this view, dropped or cancelled, the selection and highlight are cleared
	// rather than restored.
	fOriginalSelection = null;
	sView.setDragOverRow(-1); // clear the dragOverRow in the view
	sView.clearSelectedRows();
	sView.repaint();
    }


    public void dragEnter(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // Only file lists are accepted; anything else is refused on entry.
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        } else {
            dtde.rejectDrag();
        }
    }


    public void dragExit(DropTargetEvent dte) {
    }


    /**
     * During a drag operation, a folder under the cursor in the filename
     * column is highlighted and accepts the drop. Anywhere else the drop is
     * accepted only if the drag did not start from this view.
     */
    public void dragOver(DropTargetDragEvent dtde) {
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            int row = sView.getRowForPoint(dtde.getLocation());
            boolean isInFilenameCol = sView.isPointInFilenameColumn(dtde
                    .getLocation());
            if ((row != -1) && isInFilenameCol) { // if we are over a filename,	
                if (new File(sView.getItemAt(row)).isDirectory()) { // if the item at the row is a folder
                    // The selection is changed only when the hovered row changes, so repeated
                    // events over one row do not reselect each time.
                    if (row != fLastDragOverRow) {
                        if (fOriginalSelection != null) {
                            // The dragged rows stay selected, and the hovered folder is added to
                            // them.
                            sView.setSelectedIndexes(fOriginalSelection);
                            sView.addRowToSelection(row);
                        } else {
                            sView.setSelectedIndexes(new int[] { row });
                        }
                    }
                    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                    sView.setDragOverRow(row); // show a marking to identify which directory is being dragged over
                } else {
                	// it's not a dir
                	
                    // not a directory, if we are not also the source of the drag with this table
                    if (!fIsDragSource) {
                        if (fOriginalSelection == null) {
                            sView.clearSelectedRows();
                        } else {
                            sView.setSelectedIndexes(fOriginalSelection);
                        }
                        
                        dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                        sView.setDragOverRow(-1);
                    }
                    
                    // not a dir, and we are dragging from this table...
                    else {
                        if (fOriginalSelection == null) {
                            sView.clearSelectedRows();
                        } else {
                            sView.setSelectedIndexes(fOriginalSelection);
                        }
                        // Refusing here stops this view's own files from being dropped onto a
                        // non-folder row of the same view.
                        dtde.rejectDrag(); // no drop allowed at this location when dragging from this table
                        sView.setDragOverRow(-1);              
                    }
                }

                // Recorded for folder and non-folder rows alike, so returning to the same folder
                // row skips the reselect.
                fLastDragOverRow = row;

            } else { // otherwise we are not over a filename
                
                if (fOriginalSelection == null) {
                    sView.clearSelectedRows();
                } else {
                    sView.setSelectedIndexes(fOriginalSelection);
                }
                
                sView.setDragOverRow(-1);
                fLastDragOverRow = -1;
                if (!fIsDragSource) { // don't allow dropping from the table onto itself
                    dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                } else {
                    dtde.rejectDrag();
                }
                
            }
        } else {
            dtde.rejectDrag();
        }
    }


    public void drop(DropTargetDropEvent dtde) {
        // If the data flavor is a file, accept it
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // The drop must be accepted before the transferable's data can be read.
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            boolean doCopy = true; // whether we are copying or moving
            int action = dtde.getDropAction();
            
            // Any action other than MOVE, including COPY_OR_MOVE, is treated as a copy.
            if (action == DnDConstants.ACTION_MOVE)
                doCopy = false;
            
            Transferable t = dtde.getTransferable();
            File[] files = null;
            
            try {
                files = MJDataFlavor.decodeJavaFileListFlavor(t);
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            
            if (files == null) {
                dtde.dropComplete(false);
                sView.setDragOverRow(-1);
                fLastDragOverRow = -1;
                return;
            }
            
            sView.addFilesToFileClipboard(files, doCopy);
            sView.paste(true); // paste for drag and drop
            
            // Completion is reported only after the paste has returned.
            dtde.dropComplete(true);
            
            // drop is complete, clear previous drag and drop indication
            sView.setDragOverRow(-1);
            // Reset so the first dragOver of the next drag always updates the selection.
            fLastDragOverRow = -1;
            
        } else {
            dtde.rejectDrop();
        }
    }


    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

}// end FileViewDragDropImpl
