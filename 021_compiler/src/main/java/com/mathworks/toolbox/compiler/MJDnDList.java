/*
 * Accepts files dropped onto the list and appends each one as a File element, skipping any that
 * are already present. Every constructor runs initDnD, which makes sure the model is a
 * DefaultListModel and registers the list itself as an active drop target. During a drag, dragOver
 * accepts or rejects by calling isDragAcceptable, which looks only for the Java file list flavor.
 * drop repeats that check, then decodes the files and adds them. The enter, exit and action-change
 * callbacks do nothing.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.datatransfer.MJDataFlavor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class MJDnDList
    extends MJList
    implements DropTargetListener
{
  /*-------------------------------------------------------------------------------------*/
  /* Constructors: These should call the initDnD() method to create the desired sources. */
  /*-------------------------------------------------------------------------------------*/
    public MJDnDList() { super(); initDnD(); }
    public MJDnDList(ListModel model) { super(model); initDnD(); }
    public MJDnDList(Object[] list) { super(list); initDnD(); }
    public MJDnDList(Vector listData) { super(listData); initDnD(); }


  /*-------------------------------------------------------------------------------------*/
  /* Private constructor code used to set the list model and the drop target.            */
  /*-------------------------------------------------------------------------------------*/
    private void initDnD() 
    {
        // A model that is not a DefaultListModel is replaced by one holding the same items.
        // drop() casts getModel() to DefaultListModel and relies on this.
        ListModel oldModel = getModel();
        if (!(oldModel instanceof DefaultListModel))
        {
            DefaultListModel newModel = new DefaultListModel();
            // Copies the entries in their existing order, so the visible contents do not change;
            // an empty model yields an empty DefaultListModel.
            for (int i = 0; i < oldModel.getSize(); ++i)
            {
                newModel.addElement(oldModel.getElementAt(i));
            }
            setModel(newModel);
        }
      /*
       * Set the DropTarget properties of the form
       */
        DropTarget dropTarget;
        
        // The list serves as both the drop component and its listener, so the DropTargetListener
        // methods below receive its drag events.
        dropTarget = new DropTarget(this, this);
        dropTarget.setActive(true);
        setDropTarget(dropTarget);
    }

    private boolean isDragAcceptable(Transferable transferable)
    {
        boolean acceptable = false;   
        DataFlavor[] dataFlavors = transferable.getTransferDataFlavors();

        // Stops at the first file list flavor it finds; an empty flavor array leaves the result
        // false.
        for (int i = 0; i < dataFlavors.length; i++)
        {
            if (dataFlavors[i].equals(DataFlavor.javaFileListFlavor))
            {
                acceptable = true;
                break;
            }
        }
        return acceptable;
    }

  /*-------------------------------------------------------------------------------------*/
  /* Methods from java.awt.dnd.DropTargetListener.                                       */
  /*-------------------------------------------------------------------------------------*/
    public void dragEnter(DropTargetDragEvent dragEvent)
    {

    }
    
    public void dragExit(DropTargetEvent dropTargetEvent)
    {

    }

    public void dropActionChanged(DropTargetDragEvent dragEvent)
    {

    }
    
    public void dragOver(DropTargetDragEvent dragEvent)
    {
        if(isDragAcceptable(dragEvent.getTransferable()) == false)
        {
            // Not a drag we accept...
            dragEvent.rejectDrag();
        }
        else
        {
            // Accepts with whatever action the user is currently requesting, so copy, move and
            // link drags all show as allowed.
            dragEvent.acceptDrag(dragEvent.getDropAction());
        }
    }

    public void drop(DropTargetDropEvent dropTargetDropEvent)
    {

        if(isDragAcceptable(dropTargetDropEvent.getTransferable()) == false) 
        {
            dropTargetDropEvent.rejectDrop();
        }
        else
        {
            try
            {
                // The drop must be accepted before the transfer data can be read; a rejected drop
                // ends in the branch above without touching the model.
                dropTargetDropEvent.acceptDrop(dropTargetDropEvent.getDropAction());
                
                File[] files = MJDataFlavor.decodeJavaFileListFlavor(dropTargetDropEvent.getTransferable());
                // The cast depends on initDnD having installed a DefaultListModel; if a model of
                // another type is set later, the cast throws ClassCastException, which is not
                // caught here.
                DefaultListModel listModel = (DefaultListModel)getModel();
                for(int i = 0; i < files.length; ++i)
                {
                    // contains compares by equals, so a file with the same path is added only
                    // once, even when it is repeated within one drop. Dropping [a.m, b.m, a.m]
                    // onto a list that holds b.m adds only a.m, giving [b.m, a.m].
                    if ( listModel.contains(files[i]) == false)
                    {
                        listModel.addElement(files[i]);
                    }
                }
            }
            catch(IllegalArgumentException iae)
            {
                // Each caught exception reports the drop as failed and returns before the success
                // report below.
                dropTargetDropEvent.dropComplete(false);
                return;
            }
            catch(IOException exception)
            {
                dropTargetDropEvent.dropComplete(false);
                return;
            }
            catch (UnsupportedFlavorException ufException)
            {
               dropTargetDropEvent.dropComplete(false);
               return;
            }
            dropTargetDropEvent.dropComplete(true);
        }
    }

  /*-------------------------------------------------------------------------------------*/
  /* Main: Test harness.                                                                 */
  /*-------------------------------------------------------------------------------------*/
    public static void main(String[] args)
    {
        MJDnDList aList = new MJDnDList();
    }
}
