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

    private boolean fDragHandling;
    private int fDeferredRow = -1;

    /**
     * With drag handling a plain press on a selected row keeps the selection, so that all the selected rows
     * can be dragged; the row alone is selected when the button is released without a drag.
     */
    public void enableDragHandling(boolean enable) {
        fDragHandling = enable;
    }

    protected void processMouseEvent(java.awt.event.MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int[] kept = null;
        if (fDragHandling && e.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED && row >= 0 && isRowSelected(row)
                && e.getModifiersEx() == java.awt.event.InputEvent.BUTTON1_DOWN_MASK && e.getClickCount() == 1) {
            kept = getSelectedRows();
            fDeferredRow = row;
        } else if (e.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED && fDeferredRow >= 0) {
            if (fDeferredRow == row && getSelectedRowCount() > 1) {
                changeSelection(row, columnAtPoint(e.getPoint()), false, false);
            }
            fDeferredRow = -1;
        }
        super.processMouseEvent(e);
        if (kept != null && getSelectedRowCount() != kept.length) {
            for (int selected : kept) {
                addRowSelectionInterval(selected, selected);
            }
        }
    }

    protected void processMouseMotionEvent(java.awt.event.MouseEvent e) {
        if (e.getID() == java.awt.event.MouseEvent.MOUSE_DRAGGED) {
            fDeferredRow = -1;
        }
        super.processMouseMotionEvent(e);
    }

    /** Where a cell viewer sits relative to the cell's corner: the cell's own insets, none in this plain table. */
    public java.awt.Dimension getCellViewerOffset(TableCell tableCell) {
        return new java.awt.Dimension(0, 0);
    }

    private com.mathworks.mwswing.table.AccessibleTextProvider fAccessibleTextProvider;

    /** Gives the text a screen reader reads for each cell (here also each cell's tool tip). */
    public void setAccessibleTextProvider(com.mathworks.mwswing.table.AccessibleTextProvider provider) {
        fAccessibleTextProvider = provider;
        setToolTipText("");
    }

    public String getToolTipText(java.awt.event.MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (fAccessibleTextProvider == null || row < 0 || column < 0) {
            return super.getToolTipText(event);
        }
        return fAccessibleTextProvider.getAccessibleText(row, convertColumnIndexToModel(column));
    }

    /** A right press selects the row under the mouse when it is not selected already. */
    public void setRightSelectionEnabled(boolean enabled) {
        if (enabled && getClientProperty("RightSelection") == null) {
            putClientProperty("RightSelection", Boolean.TRUE);
            addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent e) {
                    int row = rowAtPoint(e.getPoint());
                    if (javax.swing.SwingUtilities.isRightMouseButton(e) && row >= 0 && !isRowSelected(row)) {
                        getSelectionModel().setSelectionInterval(row, row);
                    }
                }
            });
        }
    }
}
