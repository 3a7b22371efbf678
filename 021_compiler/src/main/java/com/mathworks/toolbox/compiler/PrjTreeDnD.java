package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.util.Log;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/*
 * Drag and drop adapter for Autopilot Project tree.
 *
 * Module variables:
 * 		m_src - the JTree object for which the drag and drop methods are being implemented.
 *		m_pm  - The Autopilot Project Tree panel that contains the project tree.
 *
 */
public class PrjTreeDnD implements DragGestureListener,DragSourceListener,DropTargetListener
{
	/**
	 * The tree that both starts drags and receives drops; the constructor registers this adapter
	 * as its drag source and its drop target.
	 */
	private JTree m_src;
	private DragSource m_dragSrc;
	private Transferable transferable;
	private PrjTreePanel m_pm;
	private DropTarget m_dropTarget;
        /**
         * Per-drag cache. A non-null filesToDnD makes extractFileList return at once, so handlers
         * clear it whenever the list must be rebuilt.
         */
        private TreePath[] sourcePaths;
        private File[] filesToDnD;
	
	/*
	 * Constructor, creates a new drag source and drop target
	 * @param src - The Autopilot Project Tree panel that contains the Project tree
	 * @param m_src - the Jtree object for which we are implementing these drag and drop events
	 * @param actions - one of DnDConstants: valid actions include MOVE, COPY, or LINK
	 */
	public PrjTreeDnD(PrjTreePanel src,MJTree m_src,int actions)
	{
		m_src.setDragEnabled(true);
		this.m_src = m_src;
		this.m_dragSrc = new DragSource();
		// The recognizer only reports gestures for the given actions. dragGestureRecognized then
		// starts a drag only for COPY or MOVE.
		m_dragSrc.createDefaultDragGestureRecognizer(this.m_src, actions, this);
		m_pm = src;
		// The same tree is the drop target, so a drag inside it reaches both the source and the
		// target listener methods below.
		m_dropTarget=new DropTarget(m_src,this);
		m_dropTarget.setActive(true);
		m_src.setDropTarget(m_dropTarget);
		m_src.setEnabled(true);
	}
	
		
	/*
	 * Convert a set of TreePath objects to a set of Tree Nodes.
	 * TreeNodes require less memory to pass around.
	 */
	private DefaultMutableTreeNode[] nodes2Drag(TreePath[] s) {
                // Null means "nothing to drag", and callers treat it that way.
                if (s == null || s.length == 0){
                    return null;
                 }
                DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[s.length];
                for (int i = 0; i < s.length; i++){
                    // Don't allow dragging the root or an empty node:
		    if (s[i].getPathCount() <= 2){
                     // Count 1 is the root and count 2 is a direct child of it, so only rows three
                     // or more levels deep (root > category > file) can be dragged. One such row
                     // anywhere rejects the whole selection.
                     return null;
                    }
                    // The cast assumes the tree model is built from DefaultMutableTreeNode.
                    nodes[i] = (DefaultMutableTreeNode) (s[i].getLastPathComponent());
                }
                return nodes;
     	}
	
       /*
	 * Get a list of files as objects extracted from the transferable object
	 * Depends on which DataFlavor object we have: either the java file list flavor or TREE_PATH_FLAVOR.
	 * @param t - contains the files being dragged
	 * @return true if successful, false if not.
	 */
	private boolean extractFileList(Transferable t)
	{
                // A list already extracted during this drag is returned even if t differs. Clear
                // filesToDnD to force a fresh extraction.
                if (filesToDnD != null){
                    return true;
                }
		// Every flavor is visited in order. If both supported flavors are offered, the later one
		// overwrites filesToDnD.
		final DataFlavor[] flavors = t.getTransferDataFlavors();
                DefaultMutableTreeNode[] nodes;
		for (int i=0;i<flavors.length;i++)
		{
			try {
			    if (flavors[i].equals(DataFlavor.javaFileListFlavor)) {
				// A file list carries no tree paths, so drop() removes no tree nodes on a MOVE.
				sourcePaths = null;
                                filesToDnD = MJDataFlavor.decodeJavaFileListFlavor(t);
                            }
                            else if (flavors[i].equals(TransferableTreePaths.TREE_PATH_FLAVOR)) {
				sourcePaths = (TreePath[]) t.getTransferData(TransferableTreePaths.TREE_PATH_FLAVOR);
				nodes = nodes2Drag(sourcePaths);
				if (nodes != null){
                                    filesToDnD = new File[nodes.length];
                                    for (int j = 0; j < nodes.length; j++){
					// A user object that is neither a String nor a File leaves a null entry in
					// filesToDnD.
					if (nodes[j].getUserObject() instanceof String){
                                            String p = (String)nodes[j].getUserObject();
                                            // A relative string is resolved against the working
                                            // directory, e.g. "a.m" becomes "<cwd>/a.m".
                                            filesToDnD[j] = (new File(p)).getAbsoluteFile();
					}
                                        else if (nodes[j].getUserObject() instanceof File){
                                            filesToDnD[j] = (File)nodes[j].getUserObject();
                                        }
				    }
                                }
                                else{
                                    return false;
                                }
			    }
                        }
			catch (IllegalArgumentException e)
			{
				// Any extraction error rejects the drag or drop.
				System.err.println("IllegalArgumentException:  ");
                                return false;
			}
			catch (IOException e)
			{
				System.err.println("IOEXCEPTION:  ");
				e.printStackTrace();
                                return false;
			}
			catch (UnsupportedFlavorException e)
			{
				System.err.println("UnsupportedFlavorException:  ");
                                return false;
			}
		}

                // True once some supported flavor produced a list.
                return filesToDnD != null;
        }
	
	/*
	 * Implementation of the drag gesture recognized interface
	 * @param dge - event being handled
	 */
	public void dragGestureRecognized(DragGestureEvent dge)
	{
            //Make sure we start with empty lists
            filesToDnD = null;
            // Reset from any earlier drag before reading the current selection.
            sourcePaths = null;
            sourcePaths = m_src.getSelectionPaths();
            
            DefaultMutableTreeNode[] sourceNodes = nodes2Drag(sourcePaths);
            // Selections that include the root or a top-level row never start a drag.
            if (sourceNodes == null){
                return;
            }
            
            // Kept in a field so the drop-target checks use this object in preference to the
            // event's transferable.
            transferable = new TransferableTreePaths(sourcePaths);
            //Also save the list of files for quick reference during Drop
            extractFileList(transferable);
            
            Cursor dragCursor;
            // Only copy and move start a drag. Any other action returns without calling startDrag.
            switch (dge.getDragAction()){
                case DnDConstants.ACTION_COPY:
                    dragCursor = MJDragCursorUtilities.getCursor(1);
                    break;
                case DnDConstants.ACTION_MOVE:
                    dragCursor = MJDragCursorUtilities.getCursor(2);
                    break;
                default:
                    return;
            }

            //create a special image that contains the transferable data and the drag image
            dge.startDrag(dragCursor,MJDragCursorUtilities.getMacImageToDrag(),new Point(0,0),transferable, this);
	}			
	
        /*
         * When the mouse enters the drop location during a drag and drop operation.
         */
	public void dragEnter(DragSourceDragEvent dsde)
	{
                Cursor dragCursor = null;
                Cursor currentCursor=dsde.getDragSourceContext().getCursor();
                
                // The cursor is set only when it differs from the current one. Actions other than
                // copy and move fall back to the copy cursor.
                switch (dsde.getUserAction()){
                    case DnDConstants.ACTION_COPY:
                        if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1))){
                            dragCursor = MJDragCursorUtilities.getCursor(1);
                        }
                        break;
                    case DnDConstants.ACTION_MOVE:
                        if(!currentCursor.equals(MJDragCursorUtilities.getCursor(2))){
                            dragCursor = MJDragCursorUtilities.getCursor(2);
                        }
                        break;
                    default:
                        dragCursor = MJDragCursorUtilities.getCursor(1);
                        break;
                 }
                 if(dragCursor != null){
                    dsde.getDragSourceContext().setCursor(dragCursor);
                 }
	}
			
	/*
         * Handles the dragOver sourceevent.
         */
	public void dragOver(DragSourceDragEvent dsde)
	{
                // Same cursor rules as dragEnter, applied on every move, so an action change while
                // the pointer is in the target updates the cursor.
                Cursor dragCursor = null;
                Cursor currentCursor=dsde.getDragSourceContext().getCursor();
                
                switch (dsde.getUserAction()){
                    case DnDConstants.ACTION_COPY:
                        if (!currentCursor.equals(MJDragCursorUtilities.getCursor(1))){
			     dragCursor = MJDragCursorUtilities.getCursor(1);
                        }
                        break;
                    case DnDConstants.ACTION_MOVE:
                        if(!currentCursor.equals(MJDragCursorUtilities.getCursor(2))){
                           dragCursor = MJDragCursorUtilities.getCursor(2);
                         }
                         break;
                    default:
                         dragCursor = MJDragCursorUtilities.getCursor(1);
                         break;
                  }
                  if(dragCursor != null){
                    dsde.getDragSourceContext().setCursor(dragCursor);
                  }
	}
	
       /*
        * Handles the dragExit same sourceevent.
        */
	public void dragExit(DragSourceEvent dse)
	{
            Cursor dragCursor = MJDragCursorUtilities.getCursor(7563);
            // Cursor lookup may give null, in which case the current cursor is kept.
            if(dragCursor != null){
                dse.getDragSourceContext().setCursor(dragCursor);
            }
            // Forces the next acceptance check to extract the list again.
            filesToDnD = null;
	}

       /*
        * Handles the dropSource Action change
        */
        public void dropActionChanged(DragSourceDragEvent dsde){}

       /*
        * Handles the drag and drop of the component has finished.
	* Clears the drag state.
	*/
	public synchronized void dragDropEnd(DragSourceDropEvent dsde)
	{
                // All drag state is cleared whether or not the drop succeeded.
                filesToDnD = null;
                sourcePaths = null;
                transferable = null;
		if (dsde.getDropSuccess() && (dsde.getDropAction() == DnDConstants.ACTION_MOVE))
		{
		}
	}
	
	/*
         * Get the appropriate Drop Node from the DropTargetEvent:
	 * the path closest to the given location, or null if that
	 * path is three levels deep.
         */
	private TreePath getDropNode(DropTargetEvent dte,Point p)
	{
            DropTargetContext dtc = dte.getDropTargetContext();
            // The closest row is used, so a point below the last row maps to that row.
            TreePath dragTarget = ((JTree)dtc.getComponent()).getClosestPathForLocation(p.x,p.y);
            // Rows three levels deep (files) are never drop targets. Only the root and its direct
            // children are returned.
            if (dragTarget.getPathCount() == 3)
                return null;
            else
               return dragTarget;
        }
	
	/*
	 * Check to see if the drag can be accepted
	 * Possible supported flavors:
	 *		FileListFlavor on Windows
	 *		TransferableTreePaths on Mac & Linux
	 */
	private boolean isDragAcceptable(DropTargetDragEvent event)
	{
            // The target row is checked before any file extraction.
            TreePath pathDest = getDropNode(event,event.getLocation());
            if (pathDest == null)
                return false;
            
            DefaultMutableTreeNode dest = (DefaultMutableTreeNode)(pathDest.getLastPathComponent());
            // The root accepts any drag without looking at the files.
            if (dest.isRoot())
                return true; //The category will be automatically determined on drop
            
            Transferable current = null;
            // A drag that started in this tree uses its own transferable.
            if (transferable != null){
                current = transferable;
            }
            else{
                current = event.getTransferable();
            }
            
            // extract a list of files and urls to be either inserted or appended to the active Category
            if (!extractFileList(current))
                return false;
	
            //ensure that all files belong in the category.
            return ((Category)dest.getUserObject()).canAcceptFiles(filesToDnD);
        }

       /*
        * Check to see if the drop can be accepted.
        */
	private boolean isDropAcceptable(DropTargetDropEvent event)
	{
            // Unlike isDragAcceptable, files are extracted first, so drop() always has filesToDnD
            // even when the target is the root.
            Transferable current = null;
            if (transferable != null){
                current = transferable;
            }
            else{
                current = event.getTransferable();
            }
            
            // extract a list of files and urls to be either inserted or appended to the active Category
            if (!extractFileList(current))
                return false;
		
            TreePath pathDest = getDropNode(event,event.getLocation());
            if (pathDest == null)
                return false;
            
            DefaultMutableTreeNode dest = (DefaultMutableTreeNode)(pathDest.getLastPathComponent());
            if (dest.isRoot())
                return true; //The category will be automatically determined on drop
            
            // Every dragged file must fit the target category.
            return ((Category)dest.getUserObject()).canAcceptFiles(filesToDnD);
	}

       /*
        * Handles the dragEntersource event.
        */
	public void dragEnter(DropTargetDragEvent event)
	{
            // The drag is accepted with the event's own action, never a substituted one.
            if(!isDragAcceptable(event))
            	event.rejectDrag();
            else
                event.acceptDrag(event.getDropAction());
        }

       /*
        * Handles the dragOversource event.
        */
	public void dragOver(DropTargetDragEvent event)
	{
            if(!isDragAcceptable(event))
                event.rejectDrag();
            else
                event.acceptDrag(event.getDropAction());
        }

       /*
        * Handles the dragExit same sourceevent.
        */
	public void dragExit(DropTargetEvent event)
	{
            // Forces a fresh extraction if the drag re-enters the tree.
            filesToDnD = null;
        }
	
       /*
        * Handles the dropSource Action change 
        */
        public void dropActionChanged(DropTargetDragEvent event){
            // Cleared so the check below rebuilds the list for the new action.
            filesToDnD = null;
            if (!isDragAcceptable(event))
            	event.rejectDrag();
            else
                event.acceptDrag(event.getDropAction());
        }

       /*
        * Handles the drop of the component.
        */
	public synchronized void drop(DropTargetDropEvent event)
	{
            if (!isDropAcceptable(event)){
                event.rejectDrop();
                return;
            }
            
            // Non-null here, because isDropAcceptable rejected a null target.
            TreePath pathDest = getDropNode(event,event.getLocation());
            DefaultMutableTreeNode dest = (DefaultMutableTreeNode)(pathDest.getLastPathComponent());
            // A leaf that is not a Category is replaced by its parent, and the acceptance check
            // below uses that node.
            if (!(dest.getUserObject() instanceof Category) && dest.isLeaf()){
                dest = (DefaultMutableTreeNode)dest.getParent();
            }

            if ((dest.isRoot()) || ((Category)dest.getUserObject()).canAcceptFiles(filesToDnD)){
		
                // We extracted the list upon entering the drop location
		try
		{	
			// The drop is accepted before the tree is changed.
			event.acceptDrop(event.getDropAction());
			// On a move, the source nodes are removed before the files are added. sourcePaths is
			// null for an external file list, so nothing is removed then.
			if(event.getDropAction() ==  DnDConstants.ACTION_MOVE)
			{
				// On a move, remove the source nodes from their categories and from the tree.
				if (sourcePaths != null){
                                    DefaultMutableTreeNode sourceNodes[] = nodes2Drag(sourcePaths);
                                    for (int i=0;i<sourceNodes.length;i++)
                                    {
                                            // The category entry is removed by the string form of
                                            // the node's user object.
                                            if (((DefaultMutableTreeNode) sourceNodes[i].getParent()).getUserObject() instanceof Category)
                                                    ((Category)((DefaultMutableTreeNode)sourceNodes[i].getParent()).getUserObject()).removeFile(sourceNodes[i].getUserObject().toString());
                                            ((DefaultTreeModel) m_src.getModel()).removeNodeFromParent(sourceNodes[i]);
                                    }
				}
			}
                        // Add or merge the file list to both the tree and the destination category
                        m_pm.addFilesToNode(pathDest,filesToDnD);
                }
                catch (Exception e)
		{
                    // An exception is only logged, and the drop is still completed as successful
                    // below.
                    Log.logException(e);
                }
		
                // Cleared here as well as in dragDropEnd, which runs only when this tree is also
                // the drag source.
                filesToDnD = null;
                sourcePaths = null;
                transferable = null;
                m_src.setSelectionPath(pathDest); //Highlight the selection
                event.dropComplete(true);
            }
            else
                event.rejectDrop();
        }
}
