package com.mathworks.toolbox.simulink.lookuptable;

import javax.swing.table.DefaultTableModel;

/**
 * The empty table the editor shows in its tables while no block's data is loaded.
 */
public class LUTTableModel extends DefaultTableModel {
}
