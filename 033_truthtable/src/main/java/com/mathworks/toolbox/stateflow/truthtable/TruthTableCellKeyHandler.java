package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Moves editing between cells with tab, enter and the arrow keys, wrapping at the table edges.
 * setTable, setScrollBar, setScrollBarListener and setTruthTable must all be called before keys
 * arrive.
 */
class TruthTableCellKeyHandler extends KeyAdapter{

    /**
     * Holds pointers to table and scroll pane so we can programatically force a scroll bar 
     * scroll. Also hold pointer to the TruthTableEditor object to get access to some of its functions.
     */
    private JTable table;
    private MJScrollPane scrollPane;
    private TableAdjustmentListener scrollBarListener;
    private TruthTableEditor truthTable;

    /**
     * Used to hold the table's geometry for bounds checking when cursor keys are hit.
     */
    private int no_cols;
    private int no_rows;

    /**
     * Track which cell is being edited - this changes as user navigates with arrow keys
     */
    private int cell_edit_row;
    private int cell_edit_col;

    /** 
     * Used to know when to suspend the scroll bar listener so we aren't continually
     * compute the scroll bars in response to our own programmatic mamnipulation of them.
     */
    private boolean isListenerunAttached = false;

    // this must be set before it can be used
    public void setTable(JTable table) { this.table = table; };
    public void setScrollBar(MJScrollPane scrollPane) { this.scrollPane = scrollPane; }
    public void setScrollBarListener(TableAdjustmentListener listener) { scrollBarListener = listener; }
    public void setTruthTable(TruthTableEditor truthTable) { this.truthTable = truthTable; }

    /**
     * Attaches the scroll bar listener to both scroll bars; it is detached while
     * key navigation moves the editing cell.
     */
    public void attachScrollBarListener() {
        // Calling this twice would register the listener twice. keyPressed pairs each attach with
        // an earlier detach.
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarListener);
        scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollBarListener);    
    }    

    public void unattachScrollBarListener() {
        scrollPane.getHorizontalScrollBar().removeAdjustmentListener(scrollBarListener);
        scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollBarListener);    
    }

    /**
     * Returns true if the current keypress should be left to the cell editor instead
     * of moving between cells: that is while the action text area is being edited, or
     * while a text field is being edited whose document is not a TrueFalseDocument.
     */
    public boolean checkForIgnoreEvent() {
        boolean ignoreEvent = false;

        // Uses the cell stored by updateTableData, so that method must run first.
        if (table.isEditing()) {
            TableCellEditor cellEditor = table.getCellEditor(cell_edit_row,cell_edit_col);
            if (cellEditor instanceof TruthTableCellEditor) {
                ignoreEvent = true;
            }
            else {
                if (cellEditor instanceof TrueFalseCellEditor) {
                    JTextField textField = ((TrueFalseCellEditor)cellEditor).getTextField();
                    // A true/false editor holding a plain document is editing the action row, so
                    // its keys move the caret instead of the cell.
                    if (!(textField.getDocument() instanceof TrueFalseDocument)) {
                        ignoreEvent = true;
                    }
                }
            }
        }
        return(ignoreEvent);
    }

    /**
     * Wraps the column and moves the row as a side effect. With 4 columns, column 4 becomes column
     * 0 of the next row, and column -1 becomes column 3 of the previous row. The last row wraps to
     * row 0.
     */
    public int boundsCheckColumn(int c) {
        int newColumn = c;

        if (c < 0) {
            newColumn = no_cols-1;
            if (cell_edit_row > 0 ) {
                cell_edit_row--;
            } else {
                cell_edit_row = no_rows-1;
            }
        }

        if (c > no_cols-1) {
            newColumn = 0;
            if (cell_edit_row < no_rows-1 ) {
                cell_edit_row++;
            } else {
                cell_edit_row = 0;
            }
        }
        return(newColumn);
    }

    /**
     * Wraps the row and shifts the column as a side effect. With 5 rows, row 5 becomes row 0 of
     * the next column, and row -1 becomes row 4 of the previous column.
     */
    public int boundsCheckRow(int r) {
        int newRow = r;

        if (r < 0) {
            newRow = no_rows-1;
            if (cell_edit_col > 0 ) {
                cell_edit_col--;
            } else {
                cell_edit_col = no_cols-1;
            }
        }

        if (r > no_rows-1) {
            newRow = 0;
            if (cell_edit_col >= no_cols-1 ) {
                cell_edit_col = 0;
            } else {
                cell_edit_col++; 
            }
        }
        return(newRow);
    }

    /**
     * Acquires the current stored values for the editableRow and editable Col and 
     * starts editing the cell. This must be called after selecting cell at location
     * and readjusting these class values that tell us which cell to edit.
     */
    public void edit() {
        // The current edit is stopped first, so its value is committed before another cell's
        // editor opens.
        if (table.isEditing() ) {
            table.getCellEditor().stopCellEditing();
        }
        if (cell_edit_row >= 0 && cell_edit_col >= 0) {
            truthTable.setFocus(cell_edit_row,cell_edit_col+1);  // need to add one to col because of column offset
            table.editCellAt(cell_edit_row, cell_edit_col);
            if (cell_edit_col >= 0  && cell_edit_row >= 0) {                
                // The new cell is scrolled into view. keyPressed has already detached the scroll
                // bar listener, so this scrolling does not trigger it.
                Rectangle newView = table.getCellRect(cell_edit_row,cell_edit_col,false);
                table.scrollRectToVisible(newView);
            }
        }
    }

    /**
     * updateTableData
     * 
     * Reads the editing (or else selected) cell and the table's size.
     */
    public void updateTableData() {
        // The editing cell takes priority over the selection. With neither, both values are -1 and
        // edit() does nothing.
        if (table.isEditing()) {
            cell_edit_col = table.getEditingColumn();
            cell_edit_row = table.getEditingRow();
        } else {
            cell_edit_row = table.getSelectedRow();
            cell_edit_col = table.getSelectedColumn();
        }
        no_rows = table.getRowCount();
        no_cols = table.getColumnCount();
    }

    /**
     * Requires at least one editable cell, otherwise the recursion never returns. Each level calls
     * edit() again on the same final cell.
     */
    public void moveForward() {
        cell_edit_col++;
        cell_edit_col = boundsCheckColumn(cell_edit_col);
        if (!table.isCellEditable(cell_edit_row, cell_edit_col)) {
            moveForward();  // skip cells that can't be edited
        }
        edit();
    }
    public void moveUp() {
        cell_edit_row--;
        cell_edit_row = boundsCheckRow(cell_edit_row);
        if (!table.isCellEditable(cell_edit_row, cell_edit_col)) {
            moveUp();  // skip cells that can't be edited
        }
        edit();
    }

    public void moveDown() {
        cell_edit_row++;
        cell_edit_row = boundsCheckRow(cell_edit_row);
        if (!table.isCellEditable(cell_edit_row, cell_edit_col)) {
            moveDown();  // skip cells that can't be edited
        }
        edit();
    }
    public void moveBack() {
        cell_edit_col--;
        cell_edit_col = boundsCheckColumn(cell_edit_col);
        if (!table.isCellEditable(cell_edit_row, cell_edit_col)) {
            moveBack();  // skip cells that can't be edited
        }
        edit();
    }

    /**
     * Moves the editing cell on tab, shift-tab, enter and arrow keys;
     * escape stops editing.
     */
    public void keyPressed(KeyEvent e) {

        // Keys are ignored until setTable has been called.
        if (table == null) return;
        int mod = e.getModifiers();

        int keyCode = e.getKeyCode();

        // tabKey is also true for shift-tab. Only the test order below separates the two.
        boolean tabKey = (keyCode == KeyEvent.VK_TAB) ? true : false;
        boolean backTabKey = (keyCode == KeyEvent.VK_TAB && e.isShiftDown()) ? true : false;
        boolean downKey = (keyCode == KeyEvent.VK_DOWN) ? true : false;
        boolean upKey   = (keyCode == KeyEvent.VK_UP  ) ? true : false;
        boolean rightKey= (keyCode == KeyEvent.VK_RIGHT  ) ? true : false;
        boolean leftKey = (keyCode == KeyEvent.VK_LEFT  ) ? true : false;
        boolean escKey  = (keyCode == KeyEvent.VK_ESCAPE ) ? true : false;
        boolean enterKey  = (keyCode == KeyEvent.VK_ENTER ) ? true : false;

        if (enterKey || rightKey || leftKey || tabKey || backTabKey ||
                downKey || upKey || escKey)
        {
            // While the truth table reports a selected row or column, navigation keys are
            // swallowed. This return comes before the detach, so attach and detach stay paired.
            if (truthTable.getSelectedRow() >= 0 || truthTable.getSelectedColumn() >= 0) {
                e.consume();
                return;
            }

            updateTableData();

            // The scroll bar listener is detached so the programmatic scrolling in edit() is not
            // handled by it. It is reattached at the end of this method.
            if (!isListenerunAttached) {
                unattachScrollBarListener();
                isListenerunAttached = true;
            }
        }

        // Must be tested before tabKey, since tabKey is also true for shift-tab.
        if (backTabKey) {
            moveBack();
            e.consume();            
        } else if (enterKey) {
            // a true/false cell always moves down; other cells only when
            // the key isn't left to their editor
            if (table.getCellEditor(cell_edit_row,cell_edit_col) instanceof TrueFalseCellEditor || 
                    !checkForIgnoreEvent() )
            {
                moveDown();
                e.consume();
            }
        } else if (rightKey) {
            if (!checkForIgnoreEvent()) {
                moveForward();
                e.consume();
            }
        } else if (tabKey) {
            moveForward();
            e.consume();
        } else if (downKey) {
            if (!checkForIgnoreEvent()) {
                moveDown();
                e.consume();
            }
        } else if (leftKey) {
            if (!checkForIgnoreEvent()) {
                moveBack();
                e.consume();
            }
        } else if (upKey) {
            if (!checkForIgnoreEvent()) {
                moveUp();
                e.consume();
            }
        } else if (escKey) {
            if (table.isEditing()) {
                // read the editing cell before editing is stopped
                int col = table.getEditingColumn(); 
                int row = table.getEditingRow(); 
                table.getCellEditor().stopCellEditing();
                // Uses the same column offset of one as edit().
                truthTable.setFocus(row, col+1);
            }
            e.consume();
        }
        // Reattaches only when this call detached the listener.
        if (isListenerunAttached) {
            attachScrollBarListener();
                isListenerunAttached = false;
        }
    }
}
