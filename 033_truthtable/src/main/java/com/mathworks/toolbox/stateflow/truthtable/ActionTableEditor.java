/*
 * Builds the Swing editor for a truth table's action rows and routes every user action on it into
 * model edits, owner notifications and undo entries. A main table and a row-header table share one
 * ActionTableModel inside a scroll pane, with a title bar above them, and row heights are set on
 * both so their rows line up. Row operations (add, delete, paste, move, compact) and cell edits
 * detach the owner's model-dirty listener around the model change. They then report the change
 * through an updateSf* call and, for src 0 or label true, register an undo entry. Selection is
 * kept either as a whole row (_selectedRow) or as one focused cell (_focusRow/_focusCol), and each
 * setter clears the other; this state drives the cut, copy, paste, delete and up/down buttons.
 * setTruthTable must run before any listener fires or operation runs, because truthTable is only
 * assigned there and is used without null checks.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ActionTableEditor {
    /**
     * Index of the whole-row selection, or -1 for none. Only rowSelected sets it, and
     * clearSelection resets it.
     */
    private   int     _selectedRow = -1;

    /**
     * Focused cell, with the column in table-model numbering (one more than the column model).
     * Copy, delete and paste require _focusCol > 0, so column 0 never counts as a focused cell.
     */
    private   int     _focusRow    = -1;
    private   int     _focusCol    = -1;

    /**
     * Values stored in cpMode. The initial -1 matches neither value, so paste stays disabled until
     * something is copied.
     */
    protected static final int     COPY_MODE_CELL = 0;
    protected static final int     COPY_MODE_ROW  = 1;

    /**
     * In row mode this holds a whole row's data; in cell mode it is a one-element array. It can
     * also be replaced from outside through setCopyModeBuffer.
     */
    private   String  []cpBuffer = null;
    private   int     cpMode    = -1;

    private   JPanel             editorPanel;

    private   MJTable            actTbl;
    private   ActionTableModel   actTblMdl;
    private   MJTable            actTblRowHeader;
    private   ActionTablePopupMenu     popupMenu;

    private   TruthTableEditor   truthTable;
    private   JPanel             titlePanel;
    private   boolean isActive = false;
    private   JLabel   titleLabel;


    /**
     * Created on first use; keyListening keeps it from being registered twice.
     */
    private   TruthTableCellKeyHandler keyHandler = null;
    private   MJScrollPane  scrollPane;
    private   boolean       keyListening = false;
    private   static ResourceBundle  res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    /**
     * Created during construction by setScrollBarListeners, so setTruthTable can call it without a
     * null check.
     */
    private   TableAdjustmentListener scrollBarListener = null;
    private   boolean       scrollBarListening = false;

    /**
     * Constructors differ only in how the model is built; each then builds the whole UI through
     * initializeEditor.
     */
    public ActionTableEditor() {

        actTblMdl = new ActionTableModel();
        initializeEditor();
    }

    public ActionTableEditor(int actNum) {

        actTblMdl = new ActionTableModel(actNum);
        initializeEditor();
    }

    public ActionTableEditor(String [][]data) {

        actTblMdl = new ActionTableModel(data);
        initializeEditor();
    }

    /**
     * Both tables start with the same 55-pixel row height so header rows match data rows. Columns
     * are not auto-created because the column models come from the table model in
     * initializeEditor.
     */
    private void setTableProperties() {

        actTbl.setAutoCreateColumnsFromModel(false);
        actTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        actTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        actTbl.setRowHeight(55);

        actTblRowHeader.setAutoCreateColumnsFromModel(false);
        actTblRowHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        actTblRowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        actTblRowHeader.getTableHeader().setReorderingAllowed(false);
        actTblRowHeader.setRowHeight(55);

        actTbl.setPreferredScrollableViewportSize(new Dimension(500, 200));
        actTbl.setSize(new Dimension(500, 200));

        actTbl.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * mapListener sits on the header, panel, table and row header, so a press anywhere activates
     * this table and, when enabled, commits any edit in progress.
     */
    private void setTableListeners() {

        setScrollBarListeners();
        MouseAdapter mapListener = new MouseAdapter(){
            public void mousePressed(MouseEvent me) {
                truthTable.setActiveTable(1);
                if (actTbl.isEnabled()) {
                    stopEditing();
                }
            }
        };

        actTbl.getTableHeader().addMouseListener(mapListener);
        editorPanel.addMouseListener(mapListener);
        editorPanel.addMouseListener(new MouseAdapter() {
                public void mouseClicked (MouseEvent me) {
                       // A double-click on the panel toggles the split: if the divider is above
                       // its minimum it collapses to 0.0, otherwise the last location is restored.
                       if (me.getClickCount() > 1) {
                               if (truthTable.getDividerLocation() > truthTable.getMinimumDividerLocation()) {
                                   truthTable.setDividerLocationRelative(0.0);
                               } else {
                                   truthTable.resumeLastDividerLocation();
                               }
                       }
                }
            });
        actTbl.addMouseListener(mapListener);

        actTbl.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent me) {

                // Equality with BUTTON1_MASK passes only a plain left press with no modifier keys;
                // other presses fall through to the table's own handling.
                if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
                    int row    = actTbl.rowAtPoint(me.getPoint());
                    int column = actTbl.columnAtPoint(me.getPoint());

                    if (column < 0 || row < 0) {
                        return;
                    }
                    // columnAtPoint gives a column-model index, which is shifted by one for the
                    // focus state, while editCellAt still takes the view column.
                    setFocus(row, transformColumnNumberToTableModel(column));
                    if (actTbl.isEnabled()) {
                        actTbl.editCellAt(row, column);
                    }
                }
            }
        });

        // One listener object handles both clicks and drags on the row header.
        RowHeaderMouseInputListener rowHeaderListener = new RowHeaderMouseInputListener(this);
        actTblRowHeader.addMouseListener(mapListener);
        actTblRowHeader.addMouseListener(rowHeaderListener);
        actTblRowHeader.addMouseMotionListener(rowHeaderListener);
    }


    /**
     * The viewport width comes from the row-header column's preferred width; height 0 leaves the
     * vertical size to the scroll pane. Putting the header table's header in the upper-left corner
     * keeps it level with the main header.
     */
    public void setRowHeaderTable() {


        // set rowHeaderTable

        TableColumn column = actTblMdl.getRowHeaderColumnModel().getColumn(0);
        actTblRowHeader.setPreferredScrollableViewportSize(new Dimension(column.getPreferredWidth(), 0));

        scrollPane.setRowHeaderView(actTblRowHeader);
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                                            actTblRowHeader.getTableHeader());
        actTbl.revalidate();
    }

    /**
     * Order matters: setTableListeners and setRowHeaderTable use scrollPane and both tables, so
     * they run only after those exist.
     */
    private void initializeEditor() {

        editorPanel = new JPanel(new BorderLayout());

        titlePanel = new JPanel(new BorderLayout());

        String  _iconPath = TruthTableEditor.getMatlabRoot() +
                "toolbox/shared/dastudio/resources/";

        titleLabel = new JLabel(res.getString("truthTable.ActionTableTitle")) {
                public boolean isManagingFocus() {
                    return true;
                }
            };

        titleLabel.setVerticalAlignment(JLabel.CENTER);
        titleLabel.setHorizontalAlignment(JLabel.RIGHT);
        titleLabel.setFont(new Font("Helvetica", Font.BOLD, 13));

        titlePanel.add(titleLabel, BorderLayout.WEST);

        editorPanel.add(titlePanel, BorderLayout.NORTH);

        // Any motion event with the left button held is consumed, so left-button drags never reach
        // the table's own motion handling.
        actTbl = new MJTable(actTblMdl) {
            public void processMouseMotionEvent(MouseEvent event) {
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
                    event.consume();
                    return;
                }
                super.processMouseMotionEvent(event);
            }
        };
        actTbl.setGridColor(TruthTableColors.grid);

        actTblRowHeader = new MJTable(actTblMdl) {
                public boolean isFocusTraversable() {
                    return false;
                }
        };
        // Both tables show the same model through different column models; the row header gets its
        // single column from getRowHeaderColumnModel.
        actTbl.setColumnModel(actTblMdl.getColumnModel());
        actTblRowHeader.setColumnModel(actTblMdl.getRowHeaderColumnModel());
        actTbl.setName("ActionTable");

        scrollPane = new MJScrollPane(actTbl);
        scrollPane.setPreferredSize(new Dimension(600, 200));

        editorPanel.add(scrollPane, BorderLayout.CENTER);

        scrollPane.getViewport().setBackground(TruthTableColors.editBackground);

        setTableProperties();

        setTableListeners();

        setRowHeaderTable();

        popupMenu = new ActionTablePopupMenu(this);
    }

    /**
     * Does nothing at row 0, and also when nothing is selected, because -1 fails the > 0 test.
     */
    public void upRowListener() {
        if (_selectedRow > 0) {
            moveRow(_selectedRow, _selectedRow-1, true);
        }
    }

    /**
     * With no selection, -1 passes this test, but moveRow returns at once because srcRow is
     * negative.
     */
    public void downRowListener() {
        if (_selectedRow < actTblMdl.getRowCount()-1) {
            moveRow(_selectedRow, _selectedRow+1, true);
        }
    }

    public void compactionListener() {
        makeCompact(true);
    }

    /**
     * Passing the row count takes addRow's append branch, which skips the action-reference update.
     */
    public void addRowListener() {
        addRow(actTblMdl.getRowCount(), 0, null);
    }

    public void deleteRowColumnListener() {
        if (_selectedRow >= 0) {
            deleteRow(_selectedRow, 0, null);
        }
    }

    public MJTable getActionRowHeaderTable() {

        return actTblRowHeader;
    }


    // the table model has one more leading column than the column model
    public int transformColumnNumberToTableModel(int col) {

        return col + 1;
    }


    /**
     * Inverse of the method above; for example, model column 1 is view column 0.
     */
    public int transformColumnNumberToColumnModel(int col) {

        return col - 1;
    }

    /**
     * col is in table-model numbering and is converted before the cell rectangle is looked up.
     */
    public void scrollCellToVisible(int row, int col)
    {
        actTbl.scrollRectToVisible(
                               actTbl.getCellRect(row,
                               transformColumnNumberToColumnModel(col),
                                                                 false));
    }

    /**
     * Keeps the visible rectangle's x and width and takes only the row's y and height, so only the
     * vertical scroll position changes.
     */
    public void scrollRowToVisible(int row)
    {
        Rectangle rect = actTbl.getCellRect(row,0,false);
        Rectangle visRect = actTbl.getVisibleRect();
        Rectangle newRect = new Rectangle(visRect.x,rect.y,visRect.width,rect.height);
        actTbl.scrollRectToVisible(newRect);
    }

    public void scrollRowToVisible(int row,int offset)
    {
        Rectangle rect = actTbl.getCellRect(row,0,false);
        Rectangle visRect = actTbl.getVisibleRect();
        Rectangle newRect = new Rectangle(visRect.x,rect.y,visRect.width,rect.height);
        // grow(0, offset) extends the rectangle offset pixels above and below. A 55-pixel row at
        // y=110 with offset 26 becomes y=84, height 107, so parts of the rows around it also show.
        newRect.grow(0,offset);
        actTbl.scrollRectToVisible(newRect);
    }

    public void highlightCell(final int row, final int col) {

        // Deferred with invokeLater so it runs after the events already queued on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollCellToVisible(row, col);
            }
        });
    }


    /**
     * row is 1-based here: highlightRow(1) scrolls to and selects table row 0.
     */
    public void highlightRow(final int row) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollRowToVisible(row-1);
                rowSelected(row-1);
            }
        });
    }


    public void clearHighlight() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                clearFocus();
            }
        });
    }


    public void repaint() {

        actTbl.repaint();
    }

    /**
     * src 0 snapshots the predicate editor's action reference data and registers undo (with null
     * row data). src 1 restores refData[0] instead of recomputing references, so refData must be
     * non-null then. Other values recompute references without registering undo.
     */
    public void addRow(int row, int src, String [][]refData) {

        String [][]undoRefData = null;
        int offset = 0;

        if (src == 0) {
            undoRefData = new String[1][];
            undoRefData[0] = truthTable.getPredicateTableEditor().getActionReferData();
        }

        // The model change happens with the owner's dirty listener detached; updateSfAdd reports
        // it explicitly afterwards.
        truthTable.removeModelDirtyListener();
        // Appending at the end needs no reference update and keeps the scroll offset at 0.
        if (row == actTblMdl.getRowCount()) {
            actTblMdl.addRow();
        } else {
            // update reference before changing the rows !!!
            if (src != 1) {
                truthTable.updateActionReference("insert", row, actTblMdl.getRowCount());
            } else {
                truthTable.getPredicateTableEditor().setActionReferData(refData[0]);
            }
            actTblMdl.addRow(row);
            offset = 26;    // 26  is a magic number here
        }
        truthTable.addModelDirtyListener();

        clearFocus();
        scrollRowToVisible(row, offset);
        truthTable.updateSfAdd(1, 0, row, null);
        if (src == 0) {
            truthTable.getUndoStack().register(2, 1, 0, row, (String[])null, undoRefData);
        }
    }

    /**
     * Scrolls while the row still exists. For src 0 the row's content and reference data are
     * captured before deletion so undo can restore them.
     */
    public void deleteRow(int row, int src, String [][]refData) {

        scrollRowToVisible(row);

        String [] rowData = null;
        String [][] undoRefData = null;

        if (src == 0) {
            rowData = actTblMdl.getRowData(row);
            undoRefData = new String[1][];
            undoRefData[0] = truthTable.getPredicateTableEditor().getActionReferData();
        }

        truthTable.removeModelDirtyListener();

        // update reference before changing the rows !!!
        if (src != 1) {
            truthTable.updateActionReference("delete", row, actTblMdl.getRowCount());
        } else {
            truthTable.getPredicateTableEditor().setActionReferData(refData[0]);
        }
        actTblMdl.deleteRow(row);

        truthTable.addModelDirtyListener();
        clearFocus();
        truthTable.updateSfDelete(1, 0, row);

        if (src == 0) {
            truthTable.getUndoStack().register(3, 1, 0, row, rowData, undoRefData);
        }
    }

    /**
     * Inserts an empty row at the index, then fills it with rowData. It always goes through the
     * insert path, never the append branch of addRow.
     */
    public void pasteRow(String []rowData, int row, int src, String [][]refData) {

        String [][]undoRefData = null;

        if (src == 0) {
            undoRefData = new String[1][];
            undoRefData[0] = truthTable.getPredicateTableEditor().getActionReferData();
        }

        truthTable.removeModelDirtyListener();

        // update reference before changing the rows !!!
        if (src != 1) {
            truthTable.updateActionReference("insert", row, actTblMdl.getRowCount());
        } else {
            truthTable.getPredicateTableEditor().setActionReferData(refData[0]);
        }
        actTblMdl.addRow(row);
        actTblMdl.setRow(rowData, row);
        truthTable.addModelDirtyListener();

        clearFocus();
        scrollRowToVisible(row, 26);

        truthTable.updateSfAdd(1, 0, row, rowData);

        if (src == 0) {
            truthTable.getUndoStack().register(2, 1, 0, row, rowData, undoRefData);
        }
    }

    /**
     * Out-of-range or equal indices return without any change. label decides whether undo is
     * registered; the up/down listeners pass true.
     */
    public void moveRow(int srcRow, int dstRow, boolean label) {
        int [] heights;
        if (srcRow == dstRow ||
            srcRow < 0       ||
            dstRow < 0       ||
            srcRow >= actTbl.getRowCount() ||
            dstRow >= actTbl.getRowCount() ) {
            return;
        }

        // Heights are captured before the move so each height follows its row's content. With src
        // 1 and dst 3, heights becomes {h2, h3, h1}, so after the move rows 1..3 get h2, h3, h1.
        // With src 3 and dst 1, rows 3, 2, 1 get h2, h1, h3.
        int step    = srcRow < dstRow? 1: -1;
        int nHeight = (dstRow - srcRow) * step + 1;

        heights = new int[nHeight];
        heights[nHeight - 1] = actTbl.getRowHeight(srcRow);
        for (int i = srcRow; i != dstRow; i += step) {
            heights[(i - srcRow) * step] = actTbl.getRowHeight(i + step);
        }

        truthTable.removeModelDirtyListener();
        truthTable.updateActionReference("move", srcRow, actTblMdl.getRowCount(), dstRow);
        actTblMdl.moveRow(srcRow, dstRow);
        truthTable.addModelDirtyListener();

        for (int i = srcRow; i != dstRow + step; i += step) {
            safeSetRowHeight(i, heights[(i - srcRow) * step]);
        }

        rowSelected(dstRow);
        // rowSelected has just set _selectedRow to dstRow, so this scrolls to the moved row.
        scrollRowToVisible(_selectedRow);
        truthTable.updateSfMove(1, 0, srcRow, dstRow);
        if (label) {
            truthTable.getUndoStack().register(6, 1, 0, srcRow, dstRow);
        }
    }


    /**
     * makeCompact records each deleted index as it stood at that moment, so replaying in reverse
     * restores them. For example, empties at 1 and 2 are recorded as "1","1", and two inserts at 1
     * rebuild them. A non-numeric entry makes parseInt throw NumberFormatException.
     */
    public void unCompact(String []rows, String []refData) {

        truthTable.removeModelDirtyListener();
        if (rows != null) {
            for (int i = rows.length-1; i >= 0; i--) {
                int row = Integer.parseInt(rows[i]);
                actTblMdl.addRow(row);
            }
        }

        // Reference data is restored as a whole instead of being updated per row; the owner then
        // gets the full array through updateSfArray.
        if (refData != null) {
            truthTable.getPredicateTableEditor().setActionReferData(refData);
        }

        truthTable.addModelDirtyListener();
        clearFocus();
        truthTable.updateSfArray(1, getStringArray());
    }


    /**
     * A row counts as empty only when every column from 1 on is null; a cell holding an empty
     * string counts as content, and column 0 is not checked.
     */
    public void makeCompact(boolean label) {

        boolean isEmptyRow;
        boolean dirty = false;
        int  row, clmn, row1;
        Vector      deletedRow = new Vector();
        String []   refData = null;

        // The snapshot must be taken before the loop, because each deletion rewrites the
        // references through updateActionReference.
        if (label) refData = truthTable.getPredicateTableEditor().getActionReferData();
        truthTable.removeModelDirtyListener();
        for (row = 0; row < actTblMdl.getRowCount(); row++) {
            isEmptyRow = true;
            for (clmn = 1; clmn < actTblMdl.getColumnCount(); clmn ++) {
                if (actTblMdl.getValueAt(row, clmn) != null) {
                    isEmptyRow = false;
                    break;
                }
            }
            if (isEmptyRow) {
                truthTable.updateActionReference("delete", row, actTblMdl.getRowCount());
                actTblMdl.deleteRow(row);
                dirty = true;
                if (label) {
                    deletedRow.addElement(String.valueOf(row));
                }
                // Stepping back lets the row that shifted into this index be checked next, so
                // consecutive empty rows are all removed.
                row = row - 1;
            }
        }

        truthTable.addModelDirtyListener();
        // Nothing is reported or registered when no row was removed. The recorded indices are
        // copied into a String[] that becomes the only element of undoRefData.
        if (dirty) {
            truthTable.updateSfArray(1, getStringArray());

            if (label) {
                String [][]undoRefData = new String[1][];
                String []undoRow = null;

                undoRow = new String[deletedRow.size()];

                for (row1 = 0; row1 < undoRow.length; row1 ++) {
                    undoRow[row1] = (String)deletedRow.elementAt(row1);
                }
                undoRefData[0] = undoRow;

                truthTable.getUndoStack().register(4, 1, refData, undoRefData);
            }
        }
        clearFocus();
    }

    /**
     * A selected row is deleted with undo. A focused cell is cleared straight through the model's
     * setValueAt, bypassing setCellValue, so no undo entry or updateSfCell call is made.
     */
    public void doDelete() {

        if (_selectedRow >= 0) {
            deleteRow(_selectedRow, 0, null);
        } else {
            if (_focusRow >= 0 && _focusCol >0) {
                actTblMdl.setValueAt(null, _focusRow, _focusCol);
            }
        }
    }

    /**
     * Row mode copies the selected row's data. Cell mode copies one value and also hands mode and
     * buffer to the predicate table editor; row mode does not.
     */
    public void doCopy() {

        if (_selectedRow >= 0)  {
            cpMode = COPY_MODE_ROW;
            cpBuffer  = actTblMdl.getRowData(_selectedRow);
        } else {
            if (_focusRow >= 0 && _focusCol > 0) {
                cpMode = COPY_MODE_CELL;
                cpBuffer = new String[1];
                cpBuffer[0] = (String)actTblMdl.getValueAt(_focusRow, _focusCol);
                truthTable.getPredicateTableEditor().setCopyModeBuffer(cpMode, cpBuffer);
            }
        }
        setCopyCutPasteButtonStatus();
    }

    /**
     * Copy runs first, so it captures the same row or cell that delete then removes.
     */
    public void doCut() {

        doCopy();
        doDelete();
    }

    /**
     * The copied row is inserted at the selected index, which pushes the selected row down;
     * reselecting row + 1 keeps the originally selected row selected. A cell paste writes through
     * the model directly.
     */
    public void doPaste() {

        if ((cpMode == COPY_MODE_ROW) && (_selectedRow >= 0)) {

            int row = _selectedRow;
            pasteRow(cpBuffer, row, 0, null);
            rowSelected(row + 1);
        } else {
            if ((cpMode == COPY_MODE_CELL) && (_focusRow >= 0) && (_focusCol > 0)) {
                actTblMdl.setValueAt(cpBuffer[0], _focusRow, _focusCol);
            }
        }
    }

    /**
     * The empty row goes at the selected or focused index. Selection or focus then moves to row +
     * 1 so it stays on the same content, and a focused cell keeps its column.
     */
    public void doInsertRow() {

        if (_selectedRow >= 0) {
            int row = _selectedRow;
            addRow(row, 0, null);
            rowSelected(row + 1);
        } else {
            int row  = _focusRow;
            int col = _focusCol;
            if (row >= 0) {
                addRow(row, 0, null);
                setFocus(row + 1, col);
            }
        }
    }


    public void getRTWMenuStatus(CompletionObserver cb) {

        truthTable.getRTWMenuStatus(cb);
    }

    /**
     * The focused row wins over the selected row. If neither is set, -1 goes to the model. The
     * index array is then replaced by the model's two-element result.
     */
    public void doRTWHighlightCode() {

        int []index = new int[2];

        if (getFocusRow() == -1) {
            index[0] = getSelectedRow();
        } else {
            index[0] = getFocusRow();
        }

        index = actTblMdl.getCellTypeAndIndex(index[0], -1);
        truthTable.rtwHighlightCode(index[0], index[1]);
    }

    public int[] getCellTypeAndIndex() {

        return actTblMdl.getCellTypeAndIndex(getSelectedRow(), -1);
    }

    /**
     * Acts only on a change of state: locking an enabled table commits the edit and disables it,
     * and unlocking a disabled one re-enables it. Other combinations do nothing.
     */
    public void lock(boolean value) {

        if (actTbl.isEnabled() && value) {
            stopEditing();
            actTbl.setEnabled(false);
            actTblMdl.lock();
            return;
        }

        if (!actTbl.isEnabled() && !value) {
            actTbl.setEnabled(true);
            actTblMdl.unlock();
            return;
        }
    }

    public int []getRowHeights() {
        int []heights ;

        int nRows = actTbl.getRowCount();
        heights = new int[nRows];
        for (int i = 0; i < heights.length; i ++) {
            heights[i] = actTbl.getRowHeight(i);
        }
        return heights;
    }

    /**
     * Rows outside the table are ignored, and heights below 30 are raised to 30 (20 becomes 30).
     * Setting both tables keeps the header rows aligned with the data rows.
     */
    protected void safeSetRowHeight (int row, int height) {

        if (row >= actTbl.getRowCount() || row < 0) return ;

        if (height < 30) height = 30;
        actTblRowHeader.setRowHeight(row, height);
        actTbl.setRowHeight(row, height);
    }

    public void setRowHeights(int []heights) {

        int nRows = actTbl.getRowCount();

        // A length mismatch ignores the whole array, not just part of it.
        if (heights.length != nRows) return;

        for (int i = 0; i < nRows; i++) {
            safeSetRowHeight(i, heights[i]);
        }
    }

    /**
     * Sets preferred widths and ignores arrays whose length differs from the view column count.
     */
    public void setColumnWidths(int []clmnWidths) {

        TableColumnModel clmnMdl = actTbl.getColumnModel();
        TableColumn      clmn;
        if (actTbl.getColumnCount() != clmnWidths.length) return;
        for (int i = 0; i < clmnWidths.length; i ++) {
            clmn = clmnMdl.getColumn(i);
            clmn.setPreferredWidth(clmnWidths[i]);
        }
    }


    public int []getColumnWidths() {

        // Reads the actual current widths of the first two view columns only.
        int []clmnWidths = new int[2];

        TableColumnModel clmnMdl = actTbl.getColumnModel();
        TableColumn      clmn;

        for (int i = 0; i < clmnWidths.length; i ++) {
            clmn = clmnMdl.getColumn(i);
            clmnWidths[i] = clmn.getWidth();
        }

        return clmnWidths;
    }

    public  JLabel   getTitleLabel() {

        return titleLabel;
    }


    public boolean isActive() {

        return isActive;
    }


    /**
     * Activating highlights the title, disables the add-column button, refreshes the copy/paste
     * buttons, takes keyboard focus and attaches the key handler. Deactivating clears focus,
     * commits edits, greys the title and detaches the handler.
     */
    public void setActive(boolean value) {

        isActive = value;
        if (value) {
            titlePanel.setBackground(TruthTableColors.selectionBackground);
            titleLabel.setForeground(TruthTableColors.selectionForeground);
            truthTable.setAddColButtonEnable(false);
            setCopyCutPasteButtonStatus();
            actTbl.requestFocusInWindow();
            setKeyHandler();
        } else {
            clearFocus();
            stopEditing();
            titlePanel.setBackground(TruthTableColors.nonEditBackground);
            titleLabel.setForeground(TruthTableColors.nonEditForeground);
            unsetKeyHandler();
        }
    }

    public void stopEditing() {

        if (actTbl.isEditing()) {
            actTbl.getCellEditor().stopCellEditing();
        }
    }

    public void setCopyModeBuffer(int cpMode, String []cpBuffer) {

        this.cpMode   = cpMode;
        this.cpBuffer = cpBuffer;
    }

    /**
     * Cut, copy and delete are enabled when either a cell or a row has focus. Paste is enabled
     * only when the buffer's mode matches the current focus kind; for example, a copied cell
     * cannot be pasted while a row is selected.
     */
    public void setCopyCutPasteButtonStatus() {

        boolean cellFocus = ((_focusRow >= 0) && (_focusCol > 0));
        boolean rowFocus = _selectedRow >= 0;

        if (!cellFocus && (!rowFocus)) {
            truthTable.setCutButtonEnable(false);
            truthTable.setCopyButtonEnable(false);
            truthTable.setDeleteButtonEnable(false);
        } else {
            truthTable.setCutButtonEnable(true);
            truthTable.setCopyButtonEnable(true);
            truthTable.setDeleteButtonEnable(true);
        }

        if ((cpMode == COPY_MODE_CELL) && cellFocus ||
            (cpMode == COPY_MODE_ROW) && (rowFocus)) {
            truthTable.setPasteButtonEnable(true);
        } else {
            truthTable.setPasteButtonEnable(false);
        }
    }


    /**
     * col is in model numbering and converted for the view selection. clearSelection runs first,
     * so a focused cell and a selected row never coexist.
     */
    public void   setFocus(int row, int col)        {

        _focusRow = row;
        _focusCol = col;

        clearSelection();
        actTbl.setRowSelectionInterval(row, row);
        actTbl.setColumnSelectionInterval(transformColumnNumberToColumnModel(col),
                                          transformColumnNumberToColumnModel(col));

        setCopyCutPasteButtonStatus();
        actTbl.requestFocusInWindow();
    }

    /**
     * Also tells the owner through cellLoseFocus; the button refresh runs after both focus and
     * selection are gone.
     */
    public void   clearFocus()        {

        _focusRow = -1;
        _focusCol = -1;
        stopEditing();
        clearSelection();
        setCopyCutPasteButtonStatus();
        truthTable.cellLoseFocus();
    }

    public int    getFocusRow()       {
        return _focusRow;
    }

    public int    getFocusColumn()    {
        return _focusCol;
    }

    public int    getCopyMode()       {
        return cpMode;
    }

    /**
     * With no row selected, the up and down buttons are always disabled here.
     */
    public void    clearSelection() {

        actTbl.clearSelection();
        actTbl.setColumnSelectionAllowed(false);
        actTbl.setRowSelectionAllowed(false);
        _selectedRow = -1;
        truthTable.setUpButtonEnable(false);
        truthTable.setDownButtonEnable  (false);
    }

    /**
     * Out-of-range rows are ignored. On a disabled table the buttons are not updated, so they stay
     * as clearFocus left them: up, down, cut, copy and delete disabled.
     */
    public  void rowSelected(int row) {

        if ((row < 0) || (row >= actTblMdl.getRowCount())) {
            return;
        }
        clearFocus();
        actTbl.setColumnSelectionAllowed(false);
        actTbl.setRowSelectionAllowed(true);
        actTbl.setRowSelectionInterval(row, row);
        _selectedRow = row;
        if (actTbl.isEnabled()) {
            if (_selectedRow > 0) {
                truthTable.setUpButtonEnable(true);
            } else {
                truthTable.setUpButtonEnable(false);
            }
            if (_selectedRow < actTblMdl.getRowCount() - 1) {
                truthTable.setDownButtonEnable(true);
            } else {
                truthTable.setDownButtonEnable(false);
            }
            setCopyCutPasteButtonStatus();
        }
    }

    /**
     * Wires the one handler into the table, the model, the scroll pane, the owner and the
     * scroll-bar listener only once. unsetKeyHandler detaches it but keeps the object for reuse.
     */
    public void setKeyHandler() {

        if (keyHandler == null) keyHandler = new TruthTableCellKeyHandler();
        if (!keyListening) {
            actTbl.addKeyListener(keyHandler);
            ((ActionTableModel)actTbl.getModel()).setKeyHandler(keyHandler);
            keyHandler.setTable(actTbl);
            keyHandler.setScrollBar(scrollPane);
            keyHandler.setTruthTable(truthTable);
            keyHandler.setScrollBarListener(this.scrollBarListener);
            keyListening = true;
        }
    }

    /**
     * One listener object serves both scroll bars; scrollBarListening keeps it from being added
     * twice.
     */
    public void setScrollBarListeners() {
        if (scrollBarListener == null) {
            scrollBarListener = new TableAdjustmentListener();
        }

        if (!scrollBarListening) {
            scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarListener);
            scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollBarListener);
            scrollBarListening = true;
        }
    }

    public void unsetKeyHandler() {

        if (keyHandler != null && keyListening) {
            actTbl.removeKeyListener(keyHandler);
            ((ActionTableModel)actTbl.getModel()).unsetKeyHandler(keyHandler);
            keyListening = false;
        }
    }

    public String [][] getStringArray() {
        return actTblMdl.getStringArray();
    }

    public void        setStringArray(String [][]vv) {
        actTblMdl.setStringArray(vv);
    }

    /**
     * A null cell is returned as "".
     */
    public String getCellValue(int row, int col) {

        String value;

        value = (String)actTblMdl.getValueAt(row, col);
        if (value == null) value = "";
        return value;
    }

    /**
     * Input is trimmed and null becomes "", and a null old value is compared as "". For example,
     * old "a" with input " a " is a no-op. When updSf is set, the owner gets the column in
     * column-model numbering (col - 1). When label is set, undo gets the old and new values.
     */
    public void setCellValue(String inputValue, int row, int col, boolean label, boolean updSf)
    {

        String  oldValue;
        String   newValue;

        oldValue = (String) actTblMdl.getValueAt(row, col);
        if (oldValue == null) {
            oldValue = "";
        }

        if (inputValue == null) {
            newValue = "";
        } else {
            newValue = inputValue.trim();
        }

        if (newValue.equals(oldValue)) {
            return;
        }
        truthTable.setActiveTable(1);
        scrollCellToVisible(row, col);
        setFocus(row, col);

        truthTable.removeModelDirtyListener();
        actTblMdl.setValueAt(newValue, row, col);
        truthTable.addModelDirtyListener();

        if (updSf) {
            truthTable.updateSfCell(1, row, col - 1, newValue);
        }

        if (label) {
         String [] undoRow = new String[2];
          undoRow[0] = oldValue;
          undoRow[1] = newValue;
          truthTable.getUndoStack().register(0, 1, row, col, undoRow);
        }
    }


    /**
     * Adds or removes the title panel on each call; re-adding it to NORTH replaces whatever is
     * there.
     */
    public JPanel     getEditorPanel(boolean showTitle)   {

        if (showTitle) {
            editorPanel.add(titlePanel,BorderLayout.NORTH);
        } else {
            editorPanel.remove(titlePanel);
        }
        return editorPanel;
    }

    public MJTable      getActionTable()    {
        return actTbl;
    }

    public ActionTableModel   getActionTableModel()    {
        return actTblMdl;
    }

    public int    getSelectedRow() {
        return _selectedRow;
    }

    /**
     * Also passes the owner to the scroll-bar listener, which already exists from construction.
     */
    public void setTruthTable(TruthTableEditor tt) {
        truthTable = tt;
        scrollBarListener.setTable(truthTable);
    }

    public TruthTableEditor getTruthTable() {

        return truthTable;
    }
}
