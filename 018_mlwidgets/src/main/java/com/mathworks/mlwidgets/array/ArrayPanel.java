package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import java.awt.BorderLayout;

/**
 * A scrolling view of one of the variable editor's tables; it also provides the actions of the
 * editor's tool bar.
 */
class ArrayPanel extends MJPanel {

    private final ArrayTable fTable;

    ArrayPanel(ArrayTable table) {
        super(new BorderLayout());
        fTable = table;
        add(new SpreadsheetScrollPane(table), BorderLayout.CENTER);
    }

    void setFormat(int format) {
        fTable.setFormat(format);
    }

    void setMotionOnEnter(boolean motion) {
        fTable.setMotionOnEnter(motion);
    }

    void setMotionOnEnterDirection(int direction) {
        fTable.setMotionOnEnterDirection(direction);
    }

    /** A panel that is not editable keeps its table from starting edits. */
    void setEditable(boolean editable) {
        fTable.setEditable(editable);
        if (!editable && fTable.isEditing()) {
            fTable.getCellEditor().cancelCellEditing();
        }
    }

    void cleanup() {
        removeAll();
    }
}
