package com.mathworks.mde.filebrowser;

import javax.swing.DefaultListSelectionModel;

/**
 * This is an internal helper class.
 * 
 */
class RowSelectionModel extends DefaultListSelectionModel
{
    private final FileView.FileListTable table;
    
    RowSelectionModel(final FileView.FileListTable table)
    {
        this.table = table;
    }
    
    /**
     * Override of this base class' method.  In particular, ignore
     * the removal of a single row if any rows are currently selected.
     */
    public void removeSelectionInterval(final int index0, 
                                        final int index1)
    {
        // A single-index removal is dropped while at least one row is selected, so the current
        // selection survives it. Negative indexes and ranges always reach the base class.
        if(index0 < 0 ||
           index0 != index1 ||
           table.getSelectedRowCount() < 1) 
        {
            super.removeSelectionInterval(index0, index1);
        }
    }
}
