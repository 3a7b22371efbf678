package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTree;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class creates the tree for the lookup tables.
 */
public class LUTTree extends MJTree {
    //----------------------------------------------------------
    //  C    O   N   S   T     R   U   C   T   O   R   S
    //----------------------------------------------------------
    /**
     * Create a new LUTTree.
     */
    public LUTTree(){
        
		// Placeholder root. setRootVisible(false) hides it, and setLUTTreeModel replaces it.
		super(new DefaultMutableTreeNode("..."));
        
		// Use background buffering for this component
		setDoubleBuffered(true);
			        
		// Set the tooltip 
        setToolTipText(LUTResourceBundle.getString("tooltip.lutTree"));

		// Set the name
        setName("LookupTableTree");
                
        // Do not display the root
        setRootVisible(false);
        
        // Show the root handles.
        setShowsRootHandles(true);
		
        // Request the focus too
        setRequestFocusEnabled(true);
        
        // Allow only one selection
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}
    //----------------------------------------------------------
    //   J  T  R  E  E     M  E  T  H  O  D   O  V  E  R  R  I  D  E
    //----------------------------------------------------------
    /**
     * Selects the given row.  The selection is done later on the
     * EventDispatchThread.
     *
     * @param rowToSelect the tree's row that will be selected
     */    
    public void setSelectionRow(final int rowToSelect) {
	    //
	    //  Implement the Runnable interface, and select the row in the run() method
	    //
	    SwingUtilities.invokeLater(new Runnable() {

	    	// Queued in order with setLUTTreeModel, so a row selected after a model call refers to
	    	// the new model.
	    	public void run() {
	    		// LUTTree.super reaches JTree's method; calling this override instead would only
	    		// queue itself again.
	    		LUTTree.super.setSelectionRow(rowToSelect);
	    	}
        });
    }
    
    //----------------------------------------------------------
    //  P   U   B  L   I  C     M   E   T   H   O   D   S 
    //----------------------------------------------------------
    /**
     * Places a new TreeModel with the given root into the JTree on
     * the EventDispatchThread.
     *
     * @param rootNode -- The root node to be set into the Tree's model.
     */
    public void setLUTTreeModel(final DefaultMutableTreeNode rootNode) {
	    //
	    //  Implement the Runnable interface, and create the model with the given root
	    //
        SwingUtilities.invokeLater(new Runnable() {

	    	public void run() {
	            // The model is swapped on the EventDispatchThread, in the order the calls were
	            // made.
	            LUTTree.super.setModel(new DefaultTreeModel(rootNode));
	    	}
        });
    }
}
