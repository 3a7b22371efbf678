/*
 * Paints each tree row for a SlVerifyNode. It picks the text colour from the node's checked state
 * or its icon index, then sets the node's icon and label. For nodes with a checkbox it wraps the
 * default label in a panel that has one shared checkbox on its left.
 */
package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SlVerifyTreeRenderer extends DefaultTreeCellRenderer {
	/**
	 * Overwritten on every render call with the node being painted.
	 */
	protected SlVerifyNode node;

	protected MJPanel renderer = new MJPanel();
	/**
	 * One checkbox serves every row; its selected state is set from the node each time a row is
	 * painted.
	 */
	protected MJCheckBox check;

	public SlVerifyTreeRenderer(JTree t) {
		renderer.setOpaque(false);
		renderer.setLayout(new BorderLayout());
		check = new MJCheckBox();
		check.setMargin( new Insets(2,2,2,2) );
		check.setBorderPaintedFlat(true);
		check.setOpaque(false);
		renderer.add("West", check);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

		Component c;

		if (value instanceof SlVerifyNode) {
			node = (SlVerifyNode) value;

			// adjust colors and such here
			this.setBackgroundNonSelectionColor( Color.white );

			// Colours must be set before the superclass call below, which applies them to the
			// label it configures.
			if ( node.hasCheckbox() ) {
				if ( node.isChecked() )
					this.setTextNonSelectionColor( Color.black );
				else
					this.setTextNonSelectionColor( Color.gray );
			}
			else {
				// Nodes without a checkbox get black text for icon index 2 or higher and gray text
				// for lower indices.
				if ( node.getIconIdx() >= 2 )
					this.setTextNonSelectionColor( Color.black );
				else
					this.setTextNonSelectionColor( Color.gray );
			}

			c = super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);

			setIcon( node.getIcon() );
			setText( node.getLabel() );
			if ( node.hasCheckbox() ) {
				if ( node.isChecked() )
					check.setSelected(true);
                else
					check.setSelected(false);
                check.setSelected(node.isChecked());
				// The default label fills the centre of the panel, so the returned component shows
				// the checkbox and the label side by side.
				renderer.add("Center", c);
				c = renderer;
			}

			return c;

		}
		// not a SlVerifyNode, so we return this, which will be painted blank
		return this;
	}
}
