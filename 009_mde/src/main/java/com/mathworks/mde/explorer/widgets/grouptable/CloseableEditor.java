package com.mathworks.mde.explorer.widgets.grouptable;

import javax.swing.table.TableCellEditor;

/**
 * A TableCellEditor that the table can also tell to shut down.
 */
public interface CloseableEditor extends TableCellEditor {

    /**
     * Tell the editor to shutdown.
     */
    void close();

}
