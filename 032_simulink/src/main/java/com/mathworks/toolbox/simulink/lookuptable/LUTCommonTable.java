package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTable;

/**
 * What the data table and the dimension selector of the editor share: a data-changed flag whose every
 * change is told to the property listeners as "TableDataChanged" (the editor enables Update on it), and
 * scrolling sideways while cells are dragged over.
 */
public class LUTCommonTable extends MJTable {
    private boolean fDataChanged = false;

    public boolean getDataChanged() {
        return fDataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        boolean old = fDataChanged;
        fDataChanged = dataChanged;
        firePropertyChange("TableDataChanged", old, dataChanged);
    }

    public void setHorizontalAutoScrollEnabled(boolean enabled) {
        setAutoscrolls(enabled);
    }
}
