package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTable;

import javax.swing.ListSelectionModel;

/**
 * The list of block types in the editor's preference dialog, one row a block type and its parameter
 * names; rows are picked one range at a time, and an edit ends when the table loses the focus.
 */
public class LUTConfigureTable extends MJTable {
    public LUTConfigureTable() {
        setName("BlockListTable");
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }
}
