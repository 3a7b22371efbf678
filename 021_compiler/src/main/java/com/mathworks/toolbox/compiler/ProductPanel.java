/*
 * Builds a single-selection tree from an INamedTree hierarchy, showing categories and licensed
 * products but no targets, and reports the user object of the selected node. The constructor
 * builds the nodes with createProductTree and hides the root so its children become the top rows.
 * It adds the listener before selecting row 0, so the listener is told of that first selection.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class ProductPanel extends MJPanel {
	
	private MJTree prodTree;
	
	/**
	 * This form leaves prodTree null, which getSelectedProduct checks for.
	 */
	public ProductPanel(){
	    super();
	}
	
	public ProductPanel(TreeSelectionListener listener, INamedTree root){
		super();
		this.setLayout(new BorderLayout());
		this.prodTree = new MJTree(createProductTree(root));
		prodTree.setName("autopilot.tree.prj.product_tree");
		prodTree.setShowsRootHandles(false);
		prodTree.addTreeSelectionListener(listener);
		this.add(new MJScrollPane(prodTree));
		prodTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		prodTree.setShowsRootHandles(false);
		prodTree.setRootVisible(false);
		prodTree.setSelectionRow(0);
		DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
		// A null leaf icon makes leaf rows draw with no icon.
		r.setLeafIcon(null);
		r.setBackgroundNonSelectionColor(Color.WHITE);
		prodTree.setCellRenderer(r);
	}
	
	// This functions creates a visual product tree containing root and 
	// all its children except Targets
    private DefaultMutableTreeNode createProductTree(INamedTree root){
		// if the given object is a Project, we descend into its first child
		// automatically to avoid the root expansion.
    	if (root instanceof Projects){
    		// A Projects root is skipped in favour of its first child, so it must have at least
    		// one.
    		return createProductTree((INamedTree)root.getChildren().get(0));
    	}
    	
    	INamedTree child;
    	DefaultMutableTreeNode node = new DefaultMutableTreeNode(root);
    	for (int i=0; i<root.getChildren().size(); i++){
    		// Children that are not INamedTree are left out of the tree.
    		if (root.getChildren().elementAt(i) instanceof INamedTree){
    			child = (INamedTree)root.getChildren().elementAt(i);
    			// We dont show Targets in the tree
    			if (child instanceof Target)
    				continue;
    			else if (child instanceof Product){
    				// A product needs both a license and an install (getLicense) to appear, and a
    				// missing one drops its whole subtree.
    				if(((Product)child).getLicense()==true){
    					node.add(createProductTree(child));
    				}
    			}
    			else{
    				node.add(createProductTree(child));
    			}			
    				
    		}
    	}
    	return node;
    }
    
    public INamedTree getSelectedProduct(){
    	// Returns null when nothing is selected or when the no-argument constructor left prodTree
    	// null.
    	if(prodTree==null || (prodTree.getLastSelectedPathComponent())==null) return null;
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)(prodTree.getLastSelectedPathComponent());
    	return (INamedTree)node.getUserObject();
    	
    }
		
}
