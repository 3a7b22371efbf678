package com.mathworks.mde.filebrowser;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.util.PlatformInfo;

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
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;

/*
** Implements Drag and Drop functionality for the FileView List.
*/
public class FileViewDragDropImpl
    implements DropTargetListener, DragGestureListener, DragSourceListener
{
    /**
     * The view and the instance are static, so one handler serves a single FileView for as long as
     * the class is loaded.
     */
    private static FileView sView;
    private static FileViewDragDropImpl sImpl;
    private boolean fIsDragSource = false;
    private int[] fOriginalSelection;
    private int fLastDragOverRow;

    private FileViewDragDropImpl( FileView view )
    {
        sView = view;
	sImpl = this;
    }

    /**
     * Only the first call creates the handler. Later calls return that same handler and ignore
     * their view argument.
     */
    static FileViewDragDropImpl getInstance(FileView view)
    {
        if( sImpl == null ) {
            new FileViewDragDropImpl( view );
        }
        return sImpl;
    }

    /**
    ** Begins a Drag gesture if it was initiated by the user.
    ** The Transferable for the the DragGesture is a list of
    ** the selected files in the FileView.
    */
    public void dragGestureRecognized( DragGestureEvent e )
    {
	// Any drag action other than exactly copy or move ends the gesture without starting a drag.
	int dragAction = e.getDragAction();
        // only copy and move actions are handled
        if( dragAction != DnDConstants.ACTION_COPY &&
	    dragAction != DnDConstants.ACTION_MOVE )
        {
	    return;
	}
	// meta modifier means we don't want to drag, but to alter selection
	if( ( e.getTriggerEvent().getModifiers() &
	      InputEvent.META_MASK ) != 0 ) {
            return;
}
        java.awt.Cursor cursor;
	switch( e.getDragAction() )
        {
            case DnDConstants.ACTION_COPY:
		cursor = MJDragCursorUtilities.getCursor( DnDConstants.ACTION_COPY );
		break;
            case DnDConstants.ACTION_MOVE:
		cursor= MJDragCursorUtilities.getCursor( DnDConstants.ACTION_MOVE );
		break;
            default:
		return;
        }

	//
	// Since drag and drop begins after mouse press down, if the
	// user was trying to alter the selection, we will rollback 
	// that behavior and hardcode the selection back to what
	// it was at the mouse down
	// In the cut case, this won't matter as we will clear the UI 
	// when copy has finished
	//
	fOriginalSelection = sView.getSelectedRows();

        // fOriginalSelection, captured just above, is what dragOver restores. It is also what drop
        // checks to refuse a drop onto one of the dragged rows.
        String[] files = sView.getSelectedFiles();
        if( files.length == 0 )
        {
            return;
        }
        File[] selectedFiles = new File[files.length];
        for( int i = 0; i < files.length; i++ )
        {
            selectedFiles[i] = new File( files[i] );
        }
        // turn the selected files into a transferable
        Transferable textTransferable = 
            MJDataFlavor.encodeJavaFileListFlavor( selectedFiles );
	// This is set before startDrag so that dragOver and drop on this same view already know the
	// drag came from here. dragDropEnd clears it.
	fIsDragSource = true;
	// The cursor chosen above is only the initial one. The source-side dragEnter and dragOver
	// replace it as the user action changes.
	sView.getDragSource().startDrag( e, cursor,
					 MJDragCursorUtilities.getMacImageToDrag(),
					 new Point( 0, 0 ),
					 textTransferable,  
					 this );	
    }

    /**
    ** Code to handle the events launched by the DragSource.
    */
    public void dragEnter( DragSourceDragEvent e )
    {
	// cursor stays null when the context already shows the right cursor, so setCursor runs only on
	// a change. Any other action always gets the copy cursor.
	Cursor cursor = null;
	Cursor currentCursor = e.getDragSourceContext().getCursor();
	switch( e.getUserAction() )
        {
	  case DnDConstants.ACTION_COPY:
	      if( !currentCursor.equals( MJDragCursorUtilities.
					 getCursor(DnDConstants.ACTION_COPY) ) ) {
		  cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
	      }
	      break;
	  case DnDConstants.ACTION_MOVE:
	      if( !currentCursor.equals( MJDragCursorUtilities.
					 getCursor(DnDConstants.ACTION_MOVE) ) ) {
		  cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
	      }
	      break;
	  default:
              cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
        }
	if( cursor != null ) {
	    e.getDragSourceContext().setCursor( cursor );
	}
    }

    public void dragExit( DragSourceEvent e )
    {
	// A null cursor from MJDragCursorUtilities leaves the current cursor unchanged.
	Cursor cursor = MJDragCursorUtilities.getCursor( 7563 );
	if( cursor != null ) {
	    e.getDragSourceContext().setCursor( cursor );
	}
    }

    public void dragOver( DragSourceDragEvent e )
    {
	// This follows the same cursor rules as the source-side dragEnter.
	Cursor cursor = null;
	Cursor currentCursor = e.getDragSourceContext().getCursor();
	switch( e.getUserAction() )
        {
	  case DnDConstants.ACTION_COPY:
	      if( !currentCursor.equals( MJDragCursorUtilities.
					 getCursor( DnDConstants.ACTION_COPY ) ) ) {
		  cursor = MJDragCursorUtilities.getCursor( DnDConstants.ACTION_COPY );
	      }
	      break;
	  case DnDConstants.ACTION_MOVE:
	      if( !currentCursor.equals( MJDragCursorUtilities.
					 getCursor( DnDConstants.ACTION_MOVE ) ) ) {
		  cursor = MJDragCursorUtilities.getCursor( DnDConstants.ACTION_MOVE );
	      }
	      break;
	  default:
              cursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
        }
	if( cursor != null ) {
	    e.getDragSourceContext().setCursor( cursor );
	}
    }

    public void dropActionChanged( DragSourceDragEvent e )
    {
    }

    /**
     * This runs after every drag this view started, whether dropped or cancelled. It clears the
     * source state and the drag-over highlight so the next drag starts fresh.
     */
    public void dragDropEnd( DragSourceDropEvent e )
    {
	fIsDragSource = false;
	fOriginalSelection = null;
        sView.setDragOverRow( -1 );

        // If this is not Windows, then clear the selection
        if( !PlatformInfo.isWindows() ) {
            // Off Windows the selection is cleared after the drag. On Windows it is left as it is.
            sView.clearSelectedRows();
        }
        sView.repaint();
    }

    /**
    ** Code to handle events launched by the DropTarget
    */
    public void dragEnter( DropTargetDragEvent e )
    {
        // if the source is NOT a file list, then reject the drag
        if( e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
        {
            // Only file lists are accepted, and always as copy-or-move, so the source decides
            // which.
            e.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
        }
        else
        {
            e.rejectDrag();
        }
    }

    public void dragExit( DropTargetEvent e )
    {
    }

    public void dragOver( DropTargetDragEvent e )
    {
        // if the source is NOT a file list, then reject the drag
        if( e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
        {
	    Point p = e.getLocation();
            // snag the row we are hovering over
            int dragOverRow = sView.getRowForPoint( p );
	    // Only rows under the filename column are handled here
            if( dragOverRow != -1 && 
                sView.isPointInFilenameColumn( p ) )
            {
                boolean isDirectory;
                // If we're over a directory, set the selected indexes
                // to that directory
                isDirectory = new File( sView.getItemAt( dragOverRow ) ).isDirectory();
                // Hovering over a folder adds it to the dragged rows' selection, so the target
                // shows as selected alongside them.
                if( isDirectory )
                {
                    // Only change the selection if the index has changed
                    if( dragOverRow != fLastDragOverRow )
                    {
                        // The selection is rebuilt only when the hovered row changes, not on every
                        // dragOver event.
                        if( fOriginalSelection != null )
                        {
			    sView.setSelectedIndexes(fOriginalSelection, false );
			    sView.addRowToSelection( dragOverRow );
                        }
                        else
                        {
                            sView.setSelectedIndexes( new int[] { dragOverRow }, false );
                        }
                    }

                    // Highlight the folder row being dragged over
                    e.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
                    sView.setDragOverRow( dragOverRow );
                }
                else
                {
                    // Over a plain file, a drag from another source is accepted. Restoring the
                    // selection removes any earlier folder highlight.
                    if( !fIsDragSource )
                    {
                        // if we're not over a directory, set the selection
                        // indexes to what they originally were
                        if( fOriginalSelection == null )
                        {
			    sView.clearSelectedRows();
                        }
                        else
                        {
                            sView.setSelectedIndexes( fOriginalSelection , false );
                        }
                        e.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
                        sView.setDragOverRow( -1 );
                    }
                    else
                    {
                        if( fOriginalSelection == null )
                        {
			    sView.clearSelectedRows();

                        }
                        else
                        {
                            sView.setSelectedIndexes( fOriginalSelection , false );
                        }
                        // For a drag from this view over a plain file, a move is refused but a
                        // copy is still accepted.
                        boolean canDrag = true;
                        if( e.getDropAction() == DnDConstants.ACTION_MOVE )
                        {
                            canDrag = false;
                        }
                        
                        if( canDrag ) {
                            e.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
                        }
                        else {
                            e.rejectDrag();
                        }
                        sView.setDragOverRow( -1 );
                    }
                }
		// drop reads this to refuse a drop onto a row that was part of the dragged selection.
		fLastDragOverRow = dragOverRow;
            }
            else
            {
                // We're not over a filename cell: restore the original
                // selection and only accept drags coming from elsewhere.
                if( fOriginalSelection == null )
                {
		    sView.clearSelectedRows();
                }
                else
                {
                    sView.setSelectedIndexes( fOriginalSelection, false );
                }
                sView.setDragOverRow( -1 );
                fLastDragOverRow = -1;
                if( !fIsDragSource )
                {
                    e.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );

                }
                else
                {
                    e.rejectDrag();
                }
            }
        }
        else
        {
            e.rejectDrag();
        }
    }

    public void dropActionChanged( DropTargetDragEvent e )
    {
    }

    public void drop( DropTargetDropEvent e )
    {
        // A drag from another source may drop anywhere. A drag from this view may only drop onto a
        // directory row.
        boolean isValidDragOverTarget = false;
        // if the source is NOT a file list, then reject the drag
        if( e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
        {
            if( !fIsDragSource )
            {
                // if this view is not the drag source, the drop is accepted anywhere
                isValidDragOverTarget = true;
            }
            else
            {
                // we are hovering over a row
                int dragOverRow = sView.getRowForPoint( e.getLocation() );
                if( dragOverRow != -1 )
                {
                    // only a drop onto a directory row is valid
                    isValidDragOverTarget =
                        new File( sView.getItemAt( dragOverRow ) ).isDirectory();
                }
            }
        }

	if( isValidDragOverTarget ) 
        {
            e.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );
            // The drag and drop seemed to go fine, now let's
            // figure out if this is from the FileView or not.
	    // If fOriginalSelection.length > 0 then it must have
	    // been from the FileView, and that means that we are
	    // over the file that it came from.
	    // We currently don't want to support drag and drop to the
	    // same folder it came from.
            if( fOriginalSelection != null && fOriginalSelection.length > 0 )
            {
		// fOriginalSelection is set when this view starts a drag and cleared in dragDropEnd. A
		// drop onto one of the dragged rows is accepted, but nothing is pasted.
		for( int i = 0; i < fOriginalSelection.length; i++ )
                {
		    if( fOriginalSelection[i] == fLastDragOverRow )
                    {
                        e.dropComplete( false );
                        return;
                    }
		}
            }

	    // Only an explicit move makes the paste a cut. Every other drop action copies.
	    boolean wantsCopy = true;
	    if( e.getDropAction() == DnDConstants.ACTION_MOVE )
            {
		wantsCopy = false;
            }

            // get the data from the transferable
            Transferable transferable = e.getTransferable();
            java.io.File[] files = null;
            try
            {
                files = MJDataFlavor.
                    decodeJavaFileListFlavor( transferable );
            }
            catch( UnsupportedFlavorException e1 )
            {
                e1.printStackTrace();
            }
            catch( java.io.IOException e2 )
            {
                e2.printStackTrace();
            }
            if( files != null )
            {
                // add the files to the clipboard
                sView.addFilesToFileClipboard( files, wantsCopy );
                // paste the file in
                sView.paste( true );
            }
            

            e.dropComplete( files != null );
            sView.setDragOverRow( -1 );
            // Resetting to -1 makes the next dragOver rebuild the selection, even over the same
            // row.
            fLastDragOverRow = -1;
        }
        else
        {
            e.rejectDrop();
        }
    }
}
