/*
 * Renders bus tree nodes: a node whose user object is a BusObject or BusElement gets that object's
 * icon, and an element typed as a bus is drawn in blue, or in white when selected. Other nodes
 * keep the default text and show no icon.
 */
package com.mathworks.toolbox.simulink.buseditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class BusTreeCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree tree, Object object, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
    	//Set the usual rendering effects
        super.getTreeCellRendererComponent(tree, object, isSelected, expanded, leaf, row, hasFocus);
		// The base call resets the foreground on every call, so the blue set below does not carry
		// over to the next row.
		if(object instanceof DefaultMutableTreeNode)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
            Object obj = node.getUserObject();
            if(obj != null)
            {
                // Add bus object icons into the tree
                if(obj instanceof BusObject)
                    this.setIcon(((BusObject) obj).getIcon());
				else if(obj instanceof BusElement)
				{
				 	BusElement el = (BusElement) obj;
                    this.setIcon(el.getIcon());
					if(el.getIsBus())
					{
						if (isSelected) 
							this.setForeground(Color.white);
						else
							this.setForeground(Color.blue);
					}
                }
            }
        }

        return this;
    }

    /**
     * Returning null removes the default leaf, open and closed icons that the base renderer would
     * otherwise pick.
     */
    public Icon getLeafIcon()
    {
        return null;
    }

    public Icon getOpenIcon()
    {
        return null;
    }

    public Icon getClosedIcon()
    {
        return null;
    }
}
