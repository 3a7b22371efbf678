/*
 * Handles mouse input on the row header of either the predicate or the action table. Pressing
 * within 3 pixels of a row border and dragging resizes that row. Pressing elsewhere selects the
 * row and, while the truth table is unlocked, starts a drag that reorders it. During that drag an
 * insertion line is drawn on the truth table's glass pane, and releasing the mouse moves the row
 * through the owning editor. fixedLastRow is 1 for the predicate table, whose last row can't be
 * selected, moved or resized, and 0 for the action table.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

/**
 *  Mouse listener for RowHeader
 */
class RowHeaderMouseInputListener implements MouseInputListener {
    private PredicateTableEditor predTbl;
    private ActionTableEditor actTbl;
    private TruthTableEditor    truthTbl;

    private MJTable rowHeader;
    /**
     * A value of -1 means no resize, reorder or anchor is in progress; mouseReleased resets all
     * three.
     */
    private int     fResizingRow = -1;
    private int     fReorderingRow = -1;
    private int     fLastAnchor = -1;
    private int     mouseYOffset;
    private int     fixedLastRow;

    /**
     * Any argument that is not a PredicateTableEditor is cast to ActionTableEditor, so other types
     * throw ClassCastException.
     */
    public RowHeaderMouseInputListener(Object o) {
        if (o instanceof PredicateTableEditor) {
            predTbl = (PredicateTableEditor) o;
            actTbl = null;
            rowHeader = predTbl.getPredicateRowHeaderTable();
            fixedLastRow = 1;
        } else {
            predTbl = null;
            actTbl = (ActionTableEditor) o;
            rowHeader = actTbl.getActionRowHeaderTable();
            fixedLastRow = 0;
        }
        truthTbl = null;
    }

    /**
     * The truth table editor is fetched on first use and then cached.
     */
    private TruthTableEditor getTruthTable()
    {
        if (truthTbl == null) {
            if (predTbl != null) {
                truthTbl = predTbl.getTruthTable();
            } else {
                truthTbl = actTbl.getTruthTable();
            }
        }
        return truthTbl;
    }

    public void mouseClicked(MouseEvent e)
    {}

    public void mouseEntered(MouseEvent e)
    {}

    public void mouseExited(MouseEvent e)
    {}

    public void mousePressed(MouseEvent e)
    {
        Point p = e.getPoint();
        int row = rowHeader.rowAtPoint(p);

        if (row >= 0) {
            // Saving position of resized row
            int rResize = getResizingRow(p, row);
            if (rResize != -1) {
                fResizingRow = rResize;
                // The offset makes dragging add the mouse's movement to the row's current height:
                // a row of height 20 pressed at y 118 gives offset 98, and dragging to y 130 sets
                // height 32.
                mouseYOffset = p.y - rowHeader.getRowHeight(rResize);
            } else {
                // select entire row of table to see
                // selection of rows.
                if (row < rowHeader.getRowCount() - fixedLastRow) {
                    if (predTbl != null) {
                        predTbl.rowSelected(row);
                    } else {
                        actTbl.rowSelected(row);
                    }
                    if (!getTruthTable().isLocked()) {
                        fReorderingRow = row;
                    }
                }
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        int mouseY = e.getY();
        if (fResizingRow != -1) {
            int newHeight = mouseY - mouseYOffset;
            if (predTbl != null) {
                predTbl.safeSetRowHeight(fResizingRow, newHeight);
            } else {
                actTbl.safeSetRowHeight(fResizingRow, newHeight);
            }
        }
        updateCursor(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        // The anchor is hidden first, then the release point is turned into a destination index,
        // which is -1 when the drop falls on or past the fixed last row.
        if (fReorderingRow != -1) {
            stopRowInsertionAnchor();
            int endIndex = getReorderingTargetRow(e.getPoint());
            if (endIndex != -1) {
                if (predTbl != null) {
                    predTbl.moveRow(fReorderingRow, endIndex, true);
                } else {
                    actTbl.moveRow(fReorderingRow, endIndex, true);
                }
            }
        }
        fResizingRow = -1;
        fReorderingRow = -1;
        fLastAnchor = -1;
        updateCursor(e);
    }

    public void mouseMoved(MouseEvent e)
    {
        updateCursor(e);
    }

    private void stopRowInsertionAnchor()
    {
        fLastAnchor = -1;
        getTruthTable().getGlassPane().setVisible(false);
    }

    /**
     * Returns early when the slot hasn't changed, so the glass pane is redrawn only when it does.
     * The line's y is the table's top relative to the root pane plus the heights of the rows above
     * the slot, drawn one pixel higher.
     */
    private void showRowInsertionAnchor(int fLastAnchor)
    {
        if (fLastAnchor == this.fLastAnchor) {
            return;
        }
        this.fLastAnchor = fLastAnchor;

        MJTable table;
        if (predTbl != null) {
            table = predTbl.getPredicateTable();
        } else {
            table = actTbl.getActionTable();
        }
        TruthTableGlassPane glassPane = (TruthTableGlassPane) getTruthTable().getGlassPane();

        Point tableLoc = table.getLocationOnScreen();
        Point glassLoc = getTruthTable().getRootPane().getLocationOnScreen();

        int x = tableLoc.x - glassLoc.x;
        int y = tableLoc.y - glassLoc.y;
        for (int i = 0; i < fLastAnchor; i++) {
            y += table.getRowHeight(i);
        }

        // type -1 marks the slot just above the dragged row and 1 the slot just below it, where a
        // drop would leave the order unchanged; 0 marks any other slot.
        int type = 0;
        if (fLastAnchor == fReorderingRow) {
            type = -1;
        } else {
            if (fLastAnchor == fReorderingRow + 1) {
                type = 1;
            }
        }
        glassPane.setDisplay(0, new Point(x, y - 1), type);
        if (glassPane.isVisible()) {
            glassPane.repaint();
        } else {
            glassPane.setVisible(true);
        }
    }

    private void updateCursor(MouseEvent e)
    {
        Cursor curCursor = rowHeader.getCursor();
        Cursor newCursor = curCursor;

        switch (e.getID()) {
        case MouseEvent.MOUSE_RELEASED:
        case MouseEvent.MOUSE_MOVED:
            if (getResizingRow(e.getPoint()) != -1) {
                newCursor = TruthTableEditor.sResizeCursor;
            } else {
                newCursor = TruthTableEditor.defaultCursor;
            }
            break;
        case MouseEvent.MOUSE_DRAGGED:
            // During a resize drag the cursor is left as it is; during a reorder drag only the
            // insertion anchor is updated.
            if (fReorderingRow != -1) {
                int ln = getReorderingTargetAnchor(e.getPoint());
                if (ln != -1) {
                    showRowInsertionAnchor(ln);
                } else {
                    stopRowInsertionAnchor();
                }
            }
            break;
        default:
            ;
        }

        if (newCursor != curCursor) {
            rowHeader.setCursor(newCursor);
        }
    }

    /**
     * Chooses the slot above or below the hovered row by its midpoint. For a destination row,
     * slots after the dragged row drop by one because removing that row shifts the later rows up,
     * and the row count shrinks with it. Example: 5 rows in the predicate table, dragging row 1
     * and releasing in the lower half of row 3 gives slot 4; the anchor is allowed since 4 is not
     * above 5 - 1, and the target becomes 3, within 4 - 1.
     */
    private int getReorderingTargetRowOrAnchor(Point p, int row, boolean generateAnchor)
    {
        if (fReorderingRow == -1) {
            return -1;
        }
        Rectangle cellRc = rowHeader.getCellRect(row, 0, true);
        int rcMid = cellRc.y + (cellRc.height / 2);
        int tail = (p.y < rcMid) ? row : row + 1;

        // The last row may be fixed.
        int rowCount = rowHeader.getRowCount();
        if (!generateAnchor) {
            if (tail > fReorderingRow) {
                --tail;
            }
            --rowCount;
        }
        if (tail > rowCount - fixedLastRow) {
            tail = -1;
        }
        return tail;
    }

    private int getReorderingTargetRowOrAnchor(Point p, boolean generateAnchor)
    {
        int row = rowHeader.rowAtPoint(p);
        @SuppressWarnings("unused")
        int col = rowHeader.columnAtPoint(p);
        if (row < 0) {
            return -1;
        }
        return getReorderingTargetRowOrAnchor(p, row, generateAnchor);
    }

    private int getReorderingTargetRow(Point p)
    {
        return getReorderingTargetRowOrAnchor(p, false);
    }

    private int getReorderingTargetAnchor(Point p)
    {
        return getReorderingTargetRowOrAnchor(p, true);
    }

    /**
     * Shrinks the cell by 3 pixels at the top and bottom; a point in those bands picks the border
     * above (row - 1) in the upper half, or the row's own lower border otherwise. Example: row 2
     * spanning y 40 to 59 shrinks to 43 to 56 with midpoint 50, so y 41 resizes row 1. Index -1
     * and the fixed last row give -1.
     */
    private int getResizingRow(Point p, int row)
    {
        int resizingRow = -1;

        Rectangle cellRc = rowHeader.getCellRect(row, 0, true);
        cellRc.grow(0, -3);
        if (!cellRc.contains(p)) {
            int rcMid = cellRc.y + (cellRc.height / 2);
            int ri = (p.y < rcMid) ? row - 1 : row;
            if (ri < rowHeader.getRowCount() - fixedLastRow) {
                return ri;
            }
        }
        return resizingRow;
    }

    /**
     * Only column 0 of the row header offers resizing.
     */
    private int getResizingRow(Point p)
    {
        int resizingRow = -1;

        int row = rowHeader.rowAtPoint(p);
        int col = rowHeader.columnAtPoint(p);
        if ((row >= 0) && (col == 0)) {
            resizingRow = getResizingRow(p, row);
        }
        return resizingRow;
    }
}
