package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;
import javax.swing.table.JTableHeader;

/**
 * Controller for the header of the predicate table.
 */
class ColumnHeaderMouseInputListener implements MouseInputListener {
    /** Reference to the predicate table handled. */
    private PredicateTableEditor predTbl;
    /** Reference to the truth table editor. */
    private TruthTableEditor truthTbl;
    /** Column header of the predicate table. */
    private JTableHeader columnHeader;
    /** Column being dragged. -1 if none. */
    private int fReorderingCol = -1;
    /** Last computed anchor position when reordering. */
    private int fLastAnchor = -1;
    
    /**
     * Constructs a mouse listener for the header of the predicate table.
     * @param predTbl Associated predicate table.
     */
    public ColumnHeaderMouseInputListener(PredicateTableEditor predTbl) {
        this.predTbl = predTbl;
        // The header is looked up once, here; every later handler works on this same header
        // object.
        this.columnHeader = this.predTbl.getPredicateTable().getTableHeader();
        
        // Delays the truth table initialization
        this.truthTbl = null;
    }

    /**
     * Lazy getter for the truth table editor.
     * @return Truth table editor access.
     */
    private TruthTableEditor getTruthTable(){
        if (this.truthTbl == null) {
            // Fetched on first use rather than in the constructor; later calls return the cached
            // editor.
            this.truthTbl = this.predTbl.getTruthTable();
        }
        return this.truthTbl;
    }
    
    // NOT USED
    public void mouseClicked(MouseEvent event) { }
    // NOT USED
    public void mouseEntered(MouseEvent event) { }
    // NOT USED
    public void mouseExited(MouseEvent event) { }
    /**
     * Catches mouse pressed to handle column selection.
     * @param event Mouse event.
     */
    public void mousePressed(MouseEvent event) {
        // A press on a resize edge, or while a resize is running, must neither select a column nor
        // start a reorder, so this returns before the focus is cleared.
        if (this.columnHeader.getCursor() == TruthTableEditor.eResizeCursor
                || this.columnHeader.getResizingColumn() != null) {
            // the header is being resized
            return;
        }
        
        // clear cell editor focus
        this.predTbl.clearFocus();
        
        // Determine which column was selected
        Point point = event.getPoint();
        int colView = this.columnHeader.columnAtPoint(point);
        // From here on, column numbers are table-model numbers; the threshold of 3 and
        // fReorderingCol use that numbering.
        int col = this.predTbl.transformColumnNumberToTableModel(colView);

        // columns from 3 on are predicate columns
        if (col >= 3) {
            // predicate column selection
            this.predTbl.columnSelected(col);
            
            // A locked truth table still selects the column, but no reorder starts, so drag and
            // release do nothing.
            if (!this.getTruthTable().isLocked()) {
                // mark this column for moving
                fReorderingCol = col;
            }
        }
    }
    
    /**
     * Handle dragging the predicate table header.
     * This method gets called when the button of the mouse is
     * pressed over the component then dragged (button still down).
     * This method gets called for every mouse drag event on the
     * Component.
     * @param e the data from the dragging event.
     */
    public void mouseDragged(final MouseEvent e) {
        this.updateCursor(e);
    }

    /**
     * Handles mouse release to update the predicate table header.
     * @param event Mouse event data.
     */
    public void mouseReleased(MouseEvent event) {
        // Only a press on a predicate column of an unlocked table starts a reorder.
        if (fReorderingCol != -1) {
            //Clear the column Insertion anchor
            this.stopColumnInsertionAnchor();

            // compute new position for object
            int col = this.getReorderingTargetColumn(event.getPoint());
            
            // -1 means the drop point lies outside the valid range, so no move happens.
            if (col != -1) {
                this.predTbl.moveColumn(fReorderingCol, col, true);
            }
        }
        
        // Reset on every release, so the next press starts without an old column or anchor.
        fReorderingCol = -1;
        fLastAnchor = -1;

        this.updateCursor(event);
    }
    
    // NOT USED
    public void mouseMoved(MouseEvent event) { }

    /**
     * Stops the anchoring process.
     */
    private void stopColumnInsertionAnchor() {
        this.fLastAnchor = -1;
        this.getTruthTable().getGlassPane().setVisible(false);
    }
        
    
    /**
     * Shows or updates the predicate columns insertion anchor.
     * <p>
     * This methods refreshes the column reordering cursor.
     * </p>
     * @param anchor Column where the reordered column will get inserted.
     */
    private void showColumnInsertionAnchor(int anchor) {
        // Skips redrawing while the pointer stays in the same gap; the -1 reset lets the next drag
        // draw again.
        if (anchor == this.fLastAnchor) {
            // this anchor has already been shown
            return;
        }
        this.fLastAnchor = anchor;

        MJTable predicateTable = this.predTbl.getPredicateTable();
        TruthTableGlassPane pane =
            (TruthTableGlassPane) this.getTruthTable().getGlassPane();
        
        // This is the table's origin measured from the root pane, which is the frame the glass
        // pane is drawn in.
        Point tableLoc = predicateTable.getLocationOnScreen();
        Point rootLoc = this.getTruthTable().getRootPane().getLocationOnScreen();
        int x = tableLoc.x - rootLoc.x;
        int y = tableLoc.y - rootLoc.y;

        // Adds up the widths of the columns left of the anchor, e.g. widths 40, 60, 80 with the
        // anchor at column-model index 2 give x = table x + 100.
        for (int i = 0; i < this.predTbl.transformColumnNumberToColumnModel(anchor); i++) {
            int colWidth =
                predicateTable.getColumnModel().getColumn(i).getWidth();
            x += colWidth;
        }
        
        // Test position with respect of selected column position
        int rel = 0;
        // Anchors at the left (-1) or right (1) edge of the dragged column both lead to a target
        // equal to fReorderingCol, so a drop there leaves the order unchanged.
        if (anchor == fReorderingCol) {
            rel = -1;
        } else if (anchor == fReorderingCol + 1) {
            rel = 1;
        }
        // display mode 1: column reordering
        pane.setDisplay(1,
                        new Point(x-1, y),
                        rel
                       );
        
        // A pane that is already showing only needs a repaint; otherwise making it visible draws
        // it.
        if (pane.isVisible()) {
            pane.repaint();
        } else {
            pane.setVisible(true);
        }
    }

    /**
     * Updates the cursor.
     * @param e Event being used for the mouse position.
     */
    private void updateCursor(MouseEvent e) {
        Cursor oldCursor = this.columnHeader.getCursor();
        Cursor newCursor = oldCursor;
        switch (e.getID()) {
          case MouseEvent.MOUSE_RELEASED:
            // On release the resize cursor is kept, and any other cursor goes back to the default.
            if (oldCursor != TruthTableEditor.eResizeCursor) {
                newCursor = TruthTableEditor.defaultCursor;
            }
            break;
            
          case MouseEvent.MOUSE_DRAGGED:
            if (fReorderingCol != -1) {
                int anchor = this.getReorderingTargetAnchor(e.getPoint());
                if (anchor != -1) {
                    // valid reorder anchor
                    this.showColumnInsertionAnchor(anchor);
                } else {
                    // not valid
                    this.stopColumnInsertionAnchor();
                }
            }
            break;
            
          default:
            // nothing
        }
        
        // setCursor is called only when the cursor actually changes.
        if (newCursor != oldCursor) {
            this.columnHeader.setCursor(newCursor);
        }
    }
    
    /**
     * Returns the column/anchor where the selected column would be moved.
     * @param point Mouse location.
     * @param colView Column under the mouse.
     * @param bAnchor Flag if anchor or target return.
     * @return Column/Anchor where the selected column would be moved.
     */
    private int getReorderingTargetColumnOrAnchor(Point point,
                                                  int colView,
                                                  boolean bAnchor){

        if (fReorderingCol == -1) {
          // no column is being dragged
          return -1;
        }

        Rectangle cellRect =
            this.columnHeader.getHeaderRect(this.predTbl.transformColumnNumberToColumnModel(colView));
        // Midpoint of the header cell. With x=100 and width=60 it is 130: a point at 120 gives
        // colView, one at 140 gives colView + 1.
        int columnDragHalfWidth = cellRect.x + (cellRect.width / 2);
        
        // try to find the new column
        int col;
        if (point.x < columnDragHalfWidth) {
            // before middle -> before that column
            col = colView;
        } else {
            col = colView + 1;
        }
        int columnCount =
            this.predTbl.transformColumnNumberToTableModel(this.predTbl.getPredicateTable().getColumnCount());
        
        // An anchor is a gap index from 0 to the column count. The target is the final index after
        // the dragged column is removed, so gaps past it shift down by one. Dragging column 3 into
        // gap 6 gives 5.
        if (!bAnchor) {
            // Get the correct column
            if (col > fReorderingCol) {
                // if the dragged column is before the new index,
                // reduce the new computed index by 1
                col--;
            }
            // if it is not the anchor then should get the maximum
            // column.
            columnCount--;
        }
        // Positions past the last column or gap give -1.
        if (col > columnCount) {
            // invalid operation set to -1
            col = -1;
        }

        return col;
    }

    /**
     * Returns the column/anchor where the selected column would be moved.
     * @param point Mouse location.
     * @param bAnchor Flag if anchor or target return.
     * @return Column/Anchor where the selected column would be moved.
     */
    private int getReorderingTargetColumnOrAnchor(Point point, boolean bAnchor) {
        
        int colView = this.columnHeader.columnAtPoint(point);
        int col = this.predTbl.transformColumnNumberToTableModel(colView);
        // Points before the first column give -1. Points over columns 0 to 2 snap to the first
        // predicate column, 3, without the midpoint test.
        if (col < this.predTbl.transformColumnNumberToTableModel(0)) {
            col = -1;
        } else if (col < 3) {
            // first predicate column
            col = 3;
        } else{
            col = this.getReorderingTargetColumnOrAnchor(point, col, bAnchor);
        }
        return col;
    }

    /**
     * Returns the column where the selected column would be moved.
     * @param point Mouse location.
     * @return Column where the selected column would be moved.
     */
    private int getReorderingTargetColumn(Point point) {
        return this.getReorderingTargetColumnOrAnchor(point, false);
    }

    /**
     * Returns the column/anchor where the selected column would be moved.
     * @param point Mouse location.
     * @return Column/Anchor where the selected column would be moved.
     */
    private int getReorderingTargetAnchor(Point point){
        return this.getReorderingTargetColumnOrAnchor(point,true);
    }

}
