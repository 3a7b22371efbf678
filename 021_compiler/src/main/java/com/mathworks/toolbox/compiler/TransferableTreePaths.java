/*
 * Wraps an array of tree paths so it can be handed to Swing drag-and-drop or the clipboard under a
 * single flavor whose representation class is TreePath[]. getTransferData returns the wrapped
 * array when the requested flavor's representation class matches and throws
 * UnsupportedFlavorException otherwise.
 */
package com.mathworks.toolbox.compiler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

public class TransferableTreePaths implements Transferable
{
    public static DataFlavor TREE_PATH_FLAVOR = new DataFlavor(javax.swing.tree.TreePath[].class,
                                "Tree Path");
    DataFlavor[] flavors  = { TREE_PATH_FLAVOR };
    TreePath[] m_path;

    public TransferableTreePaths(TreePath[] tp)
    {
        m_path = tp;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    public synchronized boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Any flavor whose representation class is TreePath[] is accepted, not only the
        // TREE_PATH_FLAVOR instance itself.
        return (flavor.getRepresentationClass().equals(TREE_PATH_FLAVOR.getRepresentationClass()));
    }

    public synchronized Object getTransferData(DataFlavor flavor)
                        throws UnsupportedFlavorException, IOException
    {
        if (isDataFlavorSupported(flavor))
        {
            // Returns the same array reference that was passed to the constructor.
            return(m_path);
        }
        else
        {
            throw(new UnsupportedFlavorException(flavor));
        }
    }


}
