package com.mathworks.toolbox.stats;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model that also holds column groups; a group goes when one of its columns is removed.
 */
class GroupableTableColumnModel extends DefaultTableColumnModel {

	private Vector fGroups = new Vector();

	void addColumnGroup(ColumnGroup group) {
		fGroups.addElement(group);
	}

	Vector getColumnGroups() {
		return fGroups;
	}

	public void removeColumn(TableColumn column) {
		for (int i = fGroups.size() - 1; i >= 0; i--) {
			if (((ColumnGroup) fGroups.elementAt(i)).contains(column)) fGroups.removeElementAt(i);
		}
		super.removeColumn(column);
	}
}
