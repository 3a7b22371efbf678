/*
 * Draws a table header with a second row of headings on top. Each heading spans the columns that
 * belong to one group. When the column model holds any groups, the preferred height is doubled.
 * paintComponent then draws each group's label over the top half, across the columns it contains.
 * The default renderer is wrapped so the column labels sit in the bottom half. The column model
 * must be a GroupableTableColumnModel, because getGroups casts to it.
 */
package com.mathworks.toolbox.stats;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * A table header that shows the groups of its GroupableTableColumnModel as a row of headings above the
 * column headings they span.
 */
class GroupableTableHeader extends JTableHeader {

	GroupableTableHeader(GroupableTableColumnModel model) {
		super(model);
		// Captured before it is replaced, so the wrapper can delegate to the original renderer.
		final TableCellRenderer renderer = getDefaultRenderer();
		// Column headings sit at the bottom, below the group row.
		setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (c instanceof JLabel) ((JLabel) c).setVerticalAlignment(SwingConstants.BOTTOM);
				return c;
			}
		});
	}

	private Vector getGroups() {
		return ((GroupableTableColumnModel) getColumnModel()).getColumnGroups();
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (!getGroups().isEmpty()) size.height *= 2;
		return size;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Vector groups = getGroups();
		int height = getHeight() / 2;
		FontMetrics fm = g.getFontMetrics(getFont());
		for (int i = 0; i < groups.size(); i++) {
			ColumnGroup group = (ColumnGroup) groups.elementAt(i);
			Rectangle span = null;
			for (int c = 0; c < getColumnModel().getColumnCount(); c++) {
				if (group.contains(getColumnModel().getColumn(c))) {
					Rectangle r = getHeaderRect(c);
					// The span runs from the leftmost to the rightmost member column, whatever
					// lies between them.
					span = (span == null) ? r : span.union(r);
				}
			}
			// A group with no column currently in the model draws nothing.
			if (span == null) continue;
			g.setColor(getBackground());
			g.fillRect(span.x, 0, span.width, height);
			g.setColor(getForeground());
			// Width and height less one keep the outline inside the filled area.
			g.drawRect(span.x, 0, span.width - 1, height - 1);
			String text = group.getText();
			// Centres the label. Example: a half-height of 20, ascent 12 and descent 3 give a
			// baseline at (20 + 12 - 3) / 2 = 14.
			g.drawString(text, span.x + (span.width - fm.stringWidth(text)) / 2,
					(height + fm.getAscent() - fm.getDescent()) / 2);
		}
	}
}
