/*
 * Switches the table between stretching its columns to fill the visible width and keeping their
 * preferred widths with horizontal scrolling, each time the scroll pane holding the table is
 * resized. Both status and return views attach it to their table's scroll pane.
 */
package com.mathworks.mde.licensing.borrowing.view;

import com.mathworks.mwswing.MJTable;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumnModel;

public class ScrollPaneComponentAdapter implements ComponentListener {
	
	private MJTable fFeatureTable;
	public ScrollPaneComponentAdapter(MJTable table) {
		fFeatureTable = table;
	}
	
	/**
	 * Sums the columns' preferred widths and stretches them only if they fit. For example, columns
	 * of 120 and 60 give 180: a 300-pixel viewport stretches them, while a 150-pixel one turns
	 * auto-resize off so the table scrolls sideways.
	 */
	public void componentResized(ComponentEvent arg0) {		
		// auto-resize the columns only if their total width
		// is less than the width of the viewport
		TableColumnModel colModel = fFeatureTable.getColumnModel();
		int totalWidth = 0;
		for (int i=0; i < colModel.getColumnCount(); i++) {
		  totalWidth += colModel.getColumn(i).getPreferredWidth();
		}
		// The cast needs the table to sit directly inside a scroll pane's viewport.
		JViewport viewport = (JViewport) fFeatureTable.getParent();
		if (viewport != null) {
		  // A viewport of width 0, as before its first layout, leaves auto-resize off.
		  if ( (viewport.getWidth() > 0) &&
		       (totalWidth < viewport.getWidth()) ) {
		    fFeatureTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		  } else {
		    fFeatureTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		  }
		}
	}
	
	public void componentMoved(ComponentEvent arg0) {
	}

	public void componentShown(ComponentEvent arg0) {
	}

	public void componentHidden(ComponentEvent arg0) {
	}	
}
