package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a choice cell of the table designer (number of breakpoints, spacing) as a borderless combo box
 * showing the cell's value.
 */
class LUTComboBoxRenderer extends MJComboBox implements TableCellRenderer {
    LUTComboBoxRenderer() {
        setBorder(null);
        setEditable(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        getEditor().setItem(value);
        return this;
    }
}
