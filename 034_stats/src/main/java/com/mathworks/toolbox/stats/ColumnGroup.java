package com.mathworks.toolbox.stats;

import java.util.Vector;

import javax.swing.table.TableColumn;

/**
 * A heading shown above a run of adjacent table columns.
 */
class ColumnGroup {

	private String fText;
	private Vector fColumns = new Vector();

	ColumnGroup(String text) {
		fText = text;
	}

	void add(TableColumn column) {
		fColumns.addElement(column);
	}

	boolean contains(TableColumn column) {
		return fColumns.contains(column);
	}

	String getText() {
		return fText;
	}
}
