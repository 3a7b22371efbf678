/*
 * Lets the user drag selected tree nodes out as a list of files. Every constructor passes its
 * argument to the MJTree constructor and then runs initDnD, which turns on dragging, gives
 * unselected cells a white background and registers the tree as the listener for copy drag
 * gestures. When a gesture arrives, dragGestureRecognized uses getNodeFullPath to turn each
 * selected node into a path string. It then wraps the strings in File objects, encodes them in the
 * file list flavor and starts the drag.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FileTreeDnD
    extends MJTree
    implements DragGestureListener
{
    public FileTreeDnD()
    { 
      super(); 
      initDnD();
    }
    public FileTreeDnD(Hashtable value) { super(value); initDnD(); }
    public FileTreeDnD(Object[] value) { super(value); initDnD(); }
    public FileTreeDnD(TreeModel newModel) { super(newModel); initDnD(); }
    public FileTreeDnD(TreeNode root) { super(root); initDnD(); }
    public FileTreeDnD(TreeNode root, boolean asksAllowChildren) { super(root, asksAllowChildren); initDnD(); }
    public FileTreeDnD(Vector value) { super(value); initDnD(); }

    private void initDnD() 
    {
      /*
       * Set the drag properties of the tree.
       */
        
        setDragEnabled(true);
        
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setBackgroundNonSelectionColor(Color.WHITE);
        setCellRenderer(renderer);

        DragSource dragSource = new DragSource();
        // The tree is both the gesture component and the listener, so a recognized copy gesture
        // calls dragGestureRecognized on this same object.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, this);
    }

    /**
     * Builds a path by skipping the root node and joining the rest with File.separator. For a node
     * path [root, "/", "dir", "a.m"] the loop gives "/" then "/dir/" then "/dir/a.m/", and the
     * final strip yields "/dir/a.m". A one-element path returns the root's text, and a two-element
     * path returns the second element's text unchanged.
     */
    private String getNodeFullPath(DefaultMutableTreeNode node)
    {
        TreeNode[] treeNodPath;

        String fullPath;

        // Starts at 2 because element 0, the root, is left out and element 1 seeds the string with
        // no separator after it.
        int index = 2;
        
        treeNodPath = node.getPath();
      
        if (treeNodPath.length < 2)
        {
            fullPath = treeNodPath[0].toString();
        }
        else
        {
            fullPath = treeNodPath[1].toString();

            while ( index < treeNodPath.length)
            {
                fullPath = fullPath + treeNodPath[index].toString() + File.separator;

                ++index;
            }
        }

        // Strips the trailing separator appended by the loop; a drive or root keeps its own.
        if (treeNodPath.length > 2)
            fullPath = fullPath.substring(0,fullPath.length() - 1 );

        return(fullPath);
    }

    public void dragGestureRecognized(DragGestureEvent dragGestureEvent)
    {
        TreePath[] selectedPaths = getSelectionPaths();
        // getSelectionPaths returns null rather than an empty array when nothing is selected, so
        // no drag starts in that case.
        if (selectedPaths == null)
        {
            return;
        }

        File[] files = new File[selectedPaths.length];
        for (int i = 0; i < selectedPaths.length; i++)
        {
           // The cast requires every node in the model to be a DefaultMutableTreeNode; any other
           // node type throws ClassCastException here.
           DefaultMutableTreeNode draggedNode = (DefaultMutableTreeNode)selectedPaths[i].getLastPathComponent();
           String dropFile = getNodeFullPath(draggedNode);
           files[i] = new File(dropFile);
        }
        
        Transferable dndTransferable = MJDataFlavor.encodeJavaFileListFlavor(files);

        // Only a copy action starts a drag; the other actions fall through empty cases and nothing
        // happens.
        switch (dragGestureEvent.getDragAction())
        {
            case DnDConstants.ACTION_COPY:
            dragGestureEvent.startDrag(
                              MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY), 
                              MJDragCursorUtilities.getMacImageToDrag(),
                              new Point(0,0), dndTransferable, null);
      
            case DnDConstants.ACTION_MOVE:
            
            case DnDConstants.ACTION_NONE:
            
            case DnDConstants.ACTION_LINK:
	    

            case DnDConstants.ACTION_COPY_OR_MOVE:
    
        }
    }


  /*-------------------------------------------------------------------------------------*/
  /* Main: Test harness.                                                                 */
  /*-------------------------------------------------------------------------------------*/
    public static void main(String[] args)
    {
        FileTreeDnD aTree = new FileTreeDnD();
        MJFrame aFrame    = new MJFrame();
        MJPanel  aPanel   = new MJPanel();
    }
}
