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

/**
 * Drag and drop support for the file view table.
 *
 */
public class FileViewDragDropImpl implements DropTargetListener, 
                                             DragGestureListener, 
                                             DragSourceListener
{
    /**
     * These are static, so every caller of getInstance shares one listener bound to the view from
     * the first call. Views passed in later calls are ignored.
     */
    private static FileView sView;
    
    private static FileViewDragDropImpl sImpl;
    // file selection in the table before a drag started.
    private int[] fOriginalSelection;
    // prevent file from highlighting more than once on a dragEnter
    private int fLastDragOverRow;
    // true while a drag that started in this table is in progress
    private boolean fIsDragSource = false;

    private FileViewDragDropImpl(FileView view)
    {
        sView = view;
        // The constructor publishes the instance itself. getInstance relies on this and discards
        // the result of new.
        sImpl = this;
    }
    
    /**
     * @return single instance of DragDropImpl
     */
    static FileViewDragDropImpl getInstance(FileView view)
    {
        if(sImpl == null)
        {
            new FileViewDragDropImpl(view);
        }
        return sImpl;
    }
    
    /**
     * When a drag gesture is recognized, create a java.awt.Transferable
     * object, and pass it to startDrag().
     */
    public void dragGestureRecognized(DragGestureEvent e)
    {
        // Only copy and move gestures start a drag. Any other action returns before the selection
        // is recorded or fIsDragSource is set.
        int dragAction = e.getDragAction();
        if(dragAction != DnDConstants.ACTION_COPY && 
           dragAction != DnDConstants.ACTION_MOVE) 
        {
            return;
        }
        switch(e.getDragAction())
        {
           case DnDConstants.ACTION_COPY:
                // Drop cursor.
                MJDragCursorUtilities.getCursor(1);
                break;
           case DnDConstants.ACTION_MOVE:
                // Drop cursor.
                MJDragCursorUtilities.getCursor(2);
                break;
            default:
                return;
        }
            
        // The selection is kept so that dragOver can restore it when the pointer leaves a
        // directory, and so that drop can ignore a drop onto one of the dragged rows. It is
        // non-null only while a drag from this table is active.
        fOriginalSelection = sView.getSelectedRows();           
        String[] files = sView.getSelectedFiles();
        File[] selectedFiles = new File[files.length];
        for(int i=0 ; i < files.length ; i++)
        {
            selectedFiles[i] = new File(files[i]);
        }
        Transferable theFiles = 
            MJDataFlavor.encodeJavaFileListFlavor(selectedFiles);
        // While this is true, dragOver rejects drops on plain files and on open areas of this
        // table. dragDropEnd clears it.
        fIsDragSource = true;
        // The drag starts with the copy cursor. dragEnter and dragOver switch it to the move
        // cursor when the user action is a move.
        sView.getDragSource().startDrag(e, 
               MJDragCursorUtilities.getCursor(1), 
               MJDragCursorUtilities.getMacImageToDrag(), 
               new Point(0,0),
               theFiles, this);
    }
    
    /**
     * When a dragEnter event happens, we'll update the cursor to be 
     * either a copy or move cursor depending on the user action
     */
    public void dragEnter(DragSourceDragEvent e)
    {
        // The cursor is replaced only when it differs from the one wanted, so repeated events do
        // not set the same cursor again. Actions other than copy and move always get the copy
        // cursor.
        Cursor cursor = null;
        Cursor dragSourceCursor = e.getDragSourceContext().getCursor();
        switch(e.getUserAction())
        {
            case DnDConstants.ACTION_COPY:
                if(!dragSourceCursor.equals(MJDragCursorUtilities.getCursor(1)))
                {
                    cursor = MJDragCursorUtilities.getCursor(1);
                }
                break;
            case DnDConstants.ACTION_MOVE:
                if(!dragSourceCursor.equals(MJDragCursorUtilities.getCursor(2)))
                {
                    // Get the real move drop cursor
                    cursor = MJDragCursorUtilities.getCursor(2);
                }
                break;
            default:
                cursor = MJDragCursorUtilities.getCursor(1);
        }
        if(cursor != null)
        {
            e.getDragSourceContext().setCursor(cursor);
        }
    }
    
    /**
     * On a drag exit, update the cursor to show that it's not acceptable
     * to drop here.
     */
    public void dragExit(DragSourceEvent e)
    {
        e.getDragSourceContext().setCursor(
                      MJDragCursorUtilities.getCursor(7563));
    }
    
    /**
     * On each dragOver event, we'll update the cursor based on what
     * kind of user action it is.
     */
    public void dragOver(DragSourceDragEvent aEvent)
    {
        Cursor cursor = null;
        // This uses the same cursor rule as dragEnter on the drag source side.
        Cursor dragSourceCursor = aEvent.getDragSourceContext().getCursor();
        switch(aEvent.getUserAction())
        {
            case DnDConstants.ACTION_COPY:
                if(!dragSourceCursor.equals(MJDragCursorUtilities.getCursor(1)))
                {
                    cursor = 
                       MJDragCursorUtilities.getCursor(1);
                }
                break;
            case DnDConstants.ACTION_MOVE:
                if(!dragSourceCursor.equals(MJDragCursorUtilities.getCursor(2)))
                {
                    // Get the real move drop cursor
                    cursor = 
                        MJDragCursorUtilities.getCursor(2);
                }
                break;
            default:
                cursor = MJDragCursorUtilities.getCursor(1);
        }
        if(cursor != null)
        {
            aEvent.getDragSourceContext().setCursor(cursor);
        }
    }

    /**
     * Implements necessary method from DragSourceListener
     */
    public void dropActionChanged(DragSourceDragEvent aEvent)
    {
        
    }

    /**
     * When ending a drag drop action, we'll have to dehighlight all the 
     * rows that were selected in dragOver(), clear the selection in the
     * table, and reset the dragOverRow.
     */
    public void dragDropEnd(DragSourceDropEvent aEvent)
    {
        // The drag state is reset and the selection cleared whether or not the drop succeeded.
        // This also runs after drop() has finished.
        fIsDragSource = false;
        fOriginalSelection = null;
        sView.setDragOverRow(-1);
        sView.clearSelectedRows();
        sView.repaint();
    }

    /**
     * If the data flavor that is being passed to the drop target is not a 
     * JavaFileList flavor, that data is not accepted in this table
     */
    public void dragEnter(DropTargetDragEvent aEvent)
    {
        // Only file lists are accepted. Every other flavour is rejected at entry and again in
        // dragOver and drop.
        if(aEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            aEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }
        else // reject any other type of drag
        {
            aEvent.rejectDrag(); 
        }
    }

    public void dragExit(DropTargetEvent aEvent)
    {
        
    }

    /**
     * While dragging over table:
     * Highlight if over a directory, or deselect if over a non-directory or
     * an open area. If drag started in the table, do not accept drag.
     */
    public void dragOver(DropTargetDragEvent aEvent)
    {
        if(aEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            // get the row under the mouse
            int row = sView.getRowForPoint(aEvent.getLocation());
            // Only a row under the filename column counts as a target. Other columns behave like
            // empty space.
            if(row != -1 && sView.isPointInFilenameColumn(aEvent.getLocation()))
            {
                File file = new File(sView.getItemAt(row));
                if(file.isDirectory())
                {
                    // The selection is rebuilt only when the pointer moves to another row, so
                    // hovering over one directory does not reselect it on every event. For a drag
                    // from this table, the target is added to the dragged rows.
                    if(row != fLastDragOverRow)
                    {
                        if(fOriginalSelection != null)
                        {
                            sView.setSelectedIndexes(fOriginalSelection);
                            sView.addRowToSelection(row);
                        }
                        else
                        {
                            sView.setSelectedIndexes(new int[] { row });
                        }
                    }
                    aEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                    sView.setDragOverRow(row);
                }
                else if(!fIsDragSource) // over non-directory file in fileview
                {
                    // Reset selection
                    if(fOriginalSelection == null)
                    {
                        // The pointer is over a file from outside, so the drop is still accepted
                        // into the shown directory and nothing is highlighted.
                        sView.clearSelectedRows();
                    }
                    else
                    {
                        sView.setSelectedIndexes(fOriginalSelection);
                    }
                    // Accept the drag action
                    aEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                    sView.setDragOverRow(-1);
                }
                else // non-directory, started in table
                { 
                    // Reset selection
                    if(fOriginalSelection == null)
                    {
                        // The pointer is over a plain file during a drag from this table, so the
                        // drop is rejected.
                        sView.clearSelectedRows();
                    }
                    else
                    {
                        sView.setSelectedIndexes(fOriginalSelection);
                    }
                    // Reject the drag action
                    aEvent.rejectDrag();
                    sView.setDragOverRow(-1);
                }
                // This is updated only over filename cells. Over empty space it keeps the last
                // file row, and drop() compares that row with the dragged rows.
                fLastDragOverRow = row;
             }
             else // over open area, header, etc.
             {
                // Outside a filename cell the selection returns to its state before the drag. A
                // drag from this table is rejected here, because the drop would land in the
                // directory the files came from.
                if(fOriginalSelection == null)
                {
                    sView.clearSelectedRows();
                }
                else
                {
                    sView.setSelectedIndexes(fOriginalSelection);
                }
                sView.setDragOverRow(-1);
                             
                // Prevent file from being dropped onto itself
                if(!fIsDragSource)
                {              
                    aEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                }
                else
                {
                    aEvent.rejectDrag();
                }
            }                             
        }
        else
        {
            aEvent.rejectDrag();
        }
    }

    /**
     * Take action when drop occurs. First, the row under the mouse is
     * checked to make sure it is not the same row that the file came from.
     * If it is not, the appropriate copy/cut/paste action is taken. 
     */
    public void drop(DropTargetDropEvent aEvent)
    {
        if(aEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
            aEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                                            
            // Should we drop on the file from which the drag originated?
            if(fOriginalSelection != null && fOriginalSelection.length > 0)
            {
                // A drop whose last row is one of the dragged rows is ignored.
                for(int i=0 ; i < fOriginalSelection.length ; i++)
                {
                    if(fOriginalSelection[i] == fLastDragOverRow)
                    {
                        // same selected file(s)
                        aEvent.dropComplete(false);
                        sView.setDragOverRow(-1);
                        fLastDragOverRow = -1;
                        return;
                    }
                }
            }

            // Only ACTION_MOVE moves the files. Every other drop action copies them.
            boolean doCopy = true;
            // a move drop action moves the file(s).
            if(aEvent.getDropAction() == DnDConstants.ACTION_MOVE)
            {
                doCopy = false; 
            }
            
            Transferable transferable = aEvent.getTransferable();
            File [] theFiles = null;
            // If decoding throws, the stack trace is printed and theFiles stays null for the calls
            // below.
            try
            {
                // get the file list off of the transferable object
                theFiles = MJDataFlavor.decodeJavaFileListFlavor(transferable);
            }
            catch(UnsupportedFlavorException ufe)
            {
                ufe.printStackTrace();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
            // The flag is set only for the duration of the paste, so the view can tell a drop from
            // an ordinary paste.
            sView.setPasteFromDropFlag(true);
            sView.addFilesToFileClipboard(theFiles, doCopy);
            sView.paste(true);
            sView.setPasteFromDropFlag(false);
            // Drop successful
            aEvent.dropComplete(true);
            sView.setDragOverRow(-1);
            // The row is reset so that the next drop is not compared against a stale row.
            fLastDragOverRow = -1;
            
        }
        else
        {
            aEvent.rejectDrop();
        }
    }

    /**
     * Implements necessary method from DropTargetListener, currently doesn't
     * do anything in this implementation.
     */
    public void dropActionChanged(DropTargetDragEvent aEvent)
    {        
    }
}
