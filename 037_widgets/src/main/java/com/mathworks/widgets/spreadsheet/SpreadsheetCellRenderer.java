/*
 * Draws each cell with the default renderer, then adds a border piece on every side of a selected
 * cell that faces an unselected neighbor, so a selected block shows one outline. On Mac,
 * unselected cells next to the block also get a border on the side facing it. The outline color
 * depends on whether the table is a SpreadsheetTable that is the primary focus owner.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
* This JTable default table cell renderer makes the default table look and
* behave more like a spreadsheet
*/
public class SpreadsheetCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                   final boolean isSelected, final boolean hasFocus, final int row,
                                                   final int column) {
        // A selected cell without focus is treated as focused when it is the anchor of both the
        // row and the column selection, e.g. the cell where a selection began.
        final boolean actualHasFocus = (isSelected && !hasFocus) ? (table.getSelectionModel().getAnchorSelectionIndex() == row && table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == column) : hasFocus;
        final JComponent tableCellRendererComponent = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, actualHasFocus, row, column);
        final Color background = table.getBackground();
        
        // On Mac the focused cell drops the selection colors and uses the table's own background
        // and foreground.
        if (actualHasFocus && PlatformInfo.isMacintosh()) {
            tableCellRendererComponent.setBackground(background);
            tableCellRendererComponent.setForeground(table.getForeground());
        }

        boolean top = false;
        boolean bottom = false;
        boolean left = false;
        boolean right = false;

        // Add a border on the sides of a selected cell that lie on the
        // outer edge of the selected block.
        if (isSelected) {
            top = (row == 0) || !table.isRowSelected(row - 1);
            bottom = !table.isRowSelected(row + 1);
            left = (column == 0) || ((column != 0) && !table.isColumnSelected(column - 1));
            right = !table.isColumnSelected(column + 1);
        } else {
            if (PlatformInfo.isMacintosh()) {
                // Example: unselected cell (5, 2) in selected column 2, with row 4 selected, gets
                // a top border.
                top = (row > 0) && table.isColumnSelected(column) && table.isRowSelected(row - 1);
                bottom = table.isColumnSelected(column) && table.isRowSelected(row + 1);
                left = (column > 0) && table.isRowSelected(row) && table.isColumnSelected(column - 1);
                right = table.isRowSelected(row) && table.isColumnSelected(column + 1);
            }
        }

        final boolean hasFocusOwner = ((Object) table instanceof SpreadsheetTable) && ((SpreadsheetTable) (Object) table).isPrimaryFocusOwner();
        final Color selectionBorderColor = hasFocusOwner ? SpreadsheetUtils.getSelectionBorder() : SpreadsheetUtils.getSecondarySelectionBorder();
        // Replaces the border the default renderer just set, even when all four sides are false;
        // the table background is passed as the second color.
        tableCellRendererComponent.setBorder(new SpreadsheetCellBorder(selectionBorderColor, background, top, left, bottom, right));
        return tableCellRendererComponent;
    }
}
