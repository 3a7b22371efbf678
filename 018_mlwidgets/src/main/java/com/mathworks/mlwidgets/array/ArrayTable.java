/*
 * Extends the spreadsheet table with a renderer for Double cells and an Enter key binding.
 * getColumnClass reports Double for a column whose first value is a Double, and that is what
 * selects the formatting renderer. format and the motion fields are read on each paint and each
 * Enter, so the setters take effect on their next use.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The spreadsheet that shows a variable. Numbers show in the short (4 decimals) or long (15
 * digits) format; Enter moves the selection one cell in the chosen direction when motion on Enter
 * is on.
 */
class ArrayTable extends SpreadsheetTable {

    static final int SHORT_FORMAT = 0;
    static final int LONG_FORMAT = 1;

    /** Directions of motion on Enter. */
    static final int DOWN = 0;
    static final int UP = 1;
    static final int RIGHT = 2;
    static final int LEFT = 3;

    private int fFormat = SHORT_FORMAT;
    private boolean fMotionOnEnter = true;
    private int fMotionDirection = DOWN;

    ArrayTable(TableModel model) {
        super(model);
        setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int col) {
                return super.getTableCellRendererComponent(table, format(value), selected, focus, row, col);
            }
        });
        // Bound in the ancestor input map, so Enter reaches this action even while an editor
        // inside the table has focus.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "motion-on-enter");
        getActionMap().put("motion-on-enter", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                moveOnEnter();
            }
        });
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Only row 0 is checked, so a column counts as numeric when its first value is a Double;
        // an empty table makes every column Object.
        return getRowCount() > 0 && getValueAt(0, column) instanceof Double ? Double.class : Object.class;
    }

    String format(Object value) {
        if (!(value instanceof Double)) {
            return value == null ? "" : value.toString();
        }
        double d = (Double) value;
        // Whole numbers below 1e15 show without decimals in both formats, so 3.0 shows as 3.
        // Others, such as 3.14159, show as 3.1416 in short format or 3.14159000000000 in long
        // format.
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return String.valueOf((long) d);
        }
        return fFormat == LONG_FORMAT ? String.format("%.15g", d) : String.format("%.4f", d);
    }

    void setFormat(int format) {
        fFormat = format;
        repaint();
    }

    void setMotionOnEnter(boolean motion) {
        fMotionOnEnter = motion;
    }

    void setMotionOnEnterDirection(int direction) {
        fMotionDirection = direction;
    }

    private void moveOnEnter() {
        // An open edit is committed first, so the typed value is kept even when motion is off.
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        int row = getSelectedRow();
        int col = getSelectedColumn();
        if (!fMotionOnEnter || row < 0 || col < 0) {
            return;
        }
        // A direction value other than the four constants leaves r and c unchanged, which
        // reselects the same cell.
        int r = row + (fMotionDirection == DOWN ? 1 : fMotionDirection == UP ? -1 : 0);
        int c = col + (fMotionDirection == RIGHT ? 1 : fMotionDirection == LEFT ? -1 : 0);
        // At the table's edge the selection stays put; for example, Enter in the last row with
        // DOWN does nothing.
        if (r >= 0 && r < getRowCount() && c >= 0 && c < getColumnCount()) {
            changeSelection(r, c, false, false);
        }
    }

    /** Lets go of the variable's model. */
    public void cleanup() {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        // Swapping in an empty model drops the table's hold on the variable's model. The edit is
        // cancelled first, so no pending value is written into that model.
        setModel(new DefaultTableModel());
    }
}
