// Stand-in for the maker's Swing extension MJTable: a plain JTable.
package com.mathworks.mwswing;

public class MJTable extends javax.swing.JTable {
    public MJTable() {
        super();
    }

    public MJTable(javax.swing.table.TableModel a0) {
        super(a0);
    }

    public MJTable(javax.swing.table.TableModel a0, javax.swing.table.TableColumnModel a1) {
        super(a0, a1);
    }

    public MJTable(javax.swing.table.TableModel a0, javax.swing.table.TableColumnModel a1, javax.swing.ListSelectionModel a2) {
        super(a0, a1, a2);
    }

    public MJTable(int a0, int a1) {
        super(a0, a1);
    }

    public MJTable(java.util.Vector<? extends java.util.Vector> a0, java.util.Vector<?> a1) {
        super(a0, a1);
    }

    public MJTable(java.lang.Object[][] a0, java.lang.Object[] a1) {
        super(a0, a1);
    }

    /** Whether a viewer shows cells too narrow for their text: kept as a property; this plain table has no viewer. */
    public void setCellViewerEnabled(boolean enabled) {
        putClientProperty("CellViewerEnabled", enabled);
    }
}
