package com.mathworks.mde.licensing.borrowing.view;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a table cell's value centred.
 */
class CenterRenderer extends DefaultTableCellRenderer {
    CenterRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }
}
