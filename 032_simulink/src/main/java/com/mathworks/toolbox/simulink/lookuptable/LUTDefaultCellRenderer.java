package com.mathworks.toolbox.simulink.lookuptable;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the sizes of the dimensions in the dimension selector as centred text.
 */
public class LUTDefaultCellRenderer extends DefaultTableCellRenderer {
    public LUTDefaultCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
