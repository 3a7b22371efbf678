/*
 * Edits spreadsheet cells with a check box, combo box or text field while noting whether editing
 * began with a mouse event. JTable's editCellAt asks isCellEditable before
 * getTableCellEditorComponent, and the flag set in the first call decides in the second whether
 * the editor shows the cell's current value or starts empty. Selected cells also get an outline on
 * the sides that face unselected neighbors.
 */
package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

class SpreadsheetCellEditor extends DefaultCellEditor {        
    private boolean requesterWasMouseEvent = false;
        
    SpreadsheetCellEditor(final JCheckBox checkBox) {
        super(checkBox);
    }

    SpreadsheetCellEditor(final JComboBox comboBox) {
        super(comboBox);
    }
    
    SpreadsheetCellEditor(final JTextField textField) {
        super(textField);
    }
    
    @Override
    public boolean isCellEditable(final EventObject eventObject) {
        requesterWasMouseEvent = eventObject instanceof MouseEvent;
        return super.isCellEditable(eventObject);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, Object value, final boolean isSelected, final int row, final int column ) {
        // Editing started by a key or from code drops the old value, so the editor opens blank.
        if (!requesterWasMouseEvent) {
            value = null;
        }

        final JComponent component = (JComponent)getComponent();
        if ( isSelected ) {
            // Add a border around the editor if it's not in a block of selected cells. 
            // It's look consistent with what's drawn when a single cell is selected.
            final boolean topBorder = (row == 0) || !table.isRowSelected(row - 1);
            // A row or column index past the end is not selected, so the last row or column still
            // gets its outer border.
            final boolean bottomBorder = !table.isRowSelected(row + 1);
            final boolean leftBorder = (column == 0) || !table.isColumnSelected(column - 1);
            final boolean rightBorder = !table.isColumnSelected(column + 1);
            // A cell inside a selected block, e.g. the center of a selected 3x3 area, has all four
            // flags false and gets no border.
            if (topBorder || leftBorder || bottomBorder || rightBorder) {
                component.setBorder(new SpreadsheetCellBorder(Color.black, null, topBorder, leftBorder, bottomBorder, rightBorder));                                    
            } else {
                component.setBorder(null);
            }
        } else {
            component.setBorder(null);
        }
        
        // Make the editor use the table's font
        component.setFont(table.getFont());
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
}
