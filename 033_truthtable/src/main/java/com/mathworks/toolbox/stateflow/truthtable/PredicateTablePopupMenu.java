/*
 * Context menu for the predicate table, its column header and its row header table, which passes
 * every chosen command to the owning PredicateTableEditor. One mouse listener on all three
 * components catches the popup trigger and saves the editor's current selection in sCol and sRow.
 * It then works out the clicked target as a model column and row, stops any cell edit, and enables
 * and relabels the items as a row, column or cell action before showing the menu. Each time the
 * menu opens, the code-generation submenu is hidden and then refreshed from an asynchronous status
 * query to the editor.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;

class PredicateTablePopupMenu extends JPopupMenu implements ActionListener
{
    private PredicateTableEditor editor;
    private PredicateTableModel tm;

    private JTableHeader th;
    private MJTable table;
    /**
     * Row header table of the predicate table; its column indexes are used as model columns
     * without transformation.
     */
    private MJTable table2;

    /**
     * src stores the component on which the popup was triggered.
     */
    private Component src = null;

    /**
     * A single listener instance is shared by the table body, its header and the row header, and
     * tells them apart by event source.
     */
    private MouseAdapter popupListener;

    private JSeparator rtwMenuSeparator;
    private JMenu rtwMenu;
    private JMenuItem mAddCol;
    private JMenuItem mAddRow;
    private JMenuItem mCopy;
    private JMenuItem mCut;
    private JMenuItem mPaste;
    private JMenuItem mDel;
    private JMenuItem mRTWHighlightCode;
    
    /**
     * Target of the current popup in model coordinates, with row -1 marking a header click; as
     * fields they keep the previous popup's values when a click lands outside any cell.
     */
    private int col;
    private int row;
    /**
     * Editor selection saved when the popup trigger arrived; set to -1 here when the click lands
     * elsewhere and the selection is dropped.
     */
    private int sCol;
    private int sRow;

    private static ResourceBundle res
    = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    PredicateTablePopupMenu(PredicateTableEditor ed)
    {
        super();

        editor = ed;
        table = editor.getPredicateTable();
        table2 = editor.getPredicateRowHeaderTable();
        tm = editor.getPredicateTableModel();
        th = table.getTableHeader();

        mAddCol = new JMenuItem(res.getString("truthTable.InsertColumnMenuItemText"));
        mAddCol.addActionListener(this);
        add(mAddCol);

        mAddRow = new JMenuItem(res.getString("truthTable.InsertRowMenuItemText"));
        mAddRow.addActionListener(this);
        add(mAddRow);

        addSeparator();

        mCopy = new JMenuItem(res.getString("truthTable.CopyMenuItemText"));
        mCopy.addActionListener(this);
        add(mCopy);

        mCut = new JMenuItem(res.getString("truthTable.CutMenuItemText"));
        mCut.addActionListener(this);
        add(mCut);

        mPaste = new JMenuItem(res.getString("truthTable.PasteMenuItemText"));
        mPaste.addActionListener(this);
        // Paste starts disabled; setPasteContext enables it only when the editor's copy mode
        // matches the target kind.
        mPaste.setEnabled(false);
        add(mPaste);

        addSeparator();

        mDel = new JMenuItem(res.getString("truthTable.DeleteMenuItemText"));
        mDel.addActionListener(this);
        add(mDel);

        mRTWHighlightCode = new JMenuItem(res.getString("truthTable.RTWHighlightCodeMenuItemText"));
        mRTWHighlightCode.addActionListener(this);
        // The code-highlight item sits in its own submenu behind a separator so that
        // setRTWMenuVisible can hide both together.
        rtwMenuSeparator = new JSeparator();
        add(rtwMenuSeparator);
        rtwMenu = new JMenu(res.getString("truthTable.RTWMenuText"));
        rtwMenu.add(mRTWHighlightCode);
        add(rtwMenu);

        addPopupMenuListener(new ContextMenuPopupListener());
        popupListener = new PopupListener();

        // Only the body, header and row header get the listener, so popups appear on those three
        // components.
        table.addMouseListener(popupListener);
        th.addMouseListener(popupListener);
        table2.addMouseListener(popupListener);
    }

    /**
     * Dispatches by identity of the menu item rather than its text, so the labels rewritten by the
     * context methods never change which editor command runs.
     */
    public void actionPerformed(ActionEvent e)
    {
        JMenuItem source = (JMenuItem)(e.getSource());

        if (source == mAddCol) {
            editor.doInsertColumn();
        }
        if (source == mAddRow) {
            editor.doInsertRow();
        }
        if (source == mDel) {
            editor.doDelete();
        }
        if (source == mCopy) {
            editor.doCopy();
        }
        if (source == mPaste) {
            editor.doPaste();
        }
        if (source == mCut) {
            editor.doCut();
        }
        if (source == mRTWHighlightCode) {
            editor.doRTWHighlightCode();
        }
    }

    /**
     * Appends the target kind to the Copy, Cut and Delete labels and enables all three only when
     * the clicked index y equals the saved selection index sy. For example, clicking column 5
     * while column 5 is selected enables them, while a cleared selection of -1 disables them; cell
     * targets pass 1 and 1, so they are always enabled.
     */
    private void setCopyCutDeleteContext(String x, int y, int sy)
    {
        mCopy.setText(res.getString("truthTable.CopyMenuItemText") + " " + x);
        mCut.setText(res.getString("truthTable.CutMenuItemText") + " " + x);
        mDel.setText(res.getString("truthTable.DeleteMenuItemText") + " " + x);

        if (y == sy) {
            mCopy.setEnabled(true);
            mCut.setEnabled(true);
            mDel.setEnabled(true);
        } else {
            mCopy.setEnabled(false);
            mCut.setEnabled(false);
            mDel.setEnabled(false);
        }
    }

    /**
     * Relabels Paste for the target kind and enables it only when the editor's copy mode y equals
     * sy, which callers pass as 0 for a cell, 1 for a row and 2 for a column.
     */
    private void setPasteContext(String x, int y, int sy)
    {
        String pasteLabel = res.getString("truthTable.PasteMenuItemText") + " " + x;

        mPaste.setText(pasteLabel);

        if (y == sy) {
            // the kind of copied content matches the paste target
        	mPaste.setEnabled(true);
        } else {
            mPaste.setEnabled(false);
        }
    }
    
    /**
     * Hides or shows the separator and the submenu as a pair, so no separator is left trailing at
     * the end of the menu.
     */
    private void setRTWMenuVisible(boolean isVisible)
    {
        rtwMenuSeparator.setVisible(isVisible);
        rtwMenu.setVisible(isVisible);
    }
    
    class ContextMenuPopupListener implements PopupMenuListener {
        public void popupMenuCanceled(PopupMenuEvent e) {}

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) { 
            
            // RTW menu should be hidden and disabled by default on first 
            // showing until the completed API tells that we should show it
            setRTWMenuVisible(false);
            mRTWHighlightCode.setEnabled(false);
            
            // get RTW menu status
            editor.getRTWMenuStatus(new CompletionObserver() {
                public void completed(int status, Object resultObject) {
                	if (status != 0) {
                	    // there was an error, so hide RTW menu until updated
                	    return;
                	}
                	
                	// Element 0 decides whether the submenu is shown and element 1 whether the
                	// highlight item is enabled.
                	final boolean[] menuStatus = (boolean[])resultObject;
                	
                	if (menuStatus.length != 2) {
                	    // bad status
                	    return;
                	}
                	
                    // Queues the Swing changes on the event dispatch thread, whichever thread
                    // calls completed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
            	            // show RTW menu
            	            setRTWMenuVisible(menuStatus[0]);

                            JPopupMenu source = (JPopupMenu)(e.getSource());
                            // Packs again because showing or hiding the submenu changes the
                            // popup's size.
                            source.pack();
                            source.repaint();
            	            
                            mRTWHighlightCode.setEnabled(menuStatus[1]);
                        }
                    });
                }
            });
        }
    }
    
    class PopupListener extends MouseAdapter
    {
        /**
         * Handles a trigger on the column header. Only model columns 3 and above get a menu, and
         * Insert Row is disabled there. A click on a column other than the selected one clears the
         * editor focus and sets sCol to -1, so Copy, Cut and Delete end up disabled. Paste Column
         * is enabled only when the copy mode is 2.
         */
        public void showTableHeaderPopupMenu(MouseEvent e)
        {
            int point = th.columnAtPoint(e.getPoint());
            col = editor.transformColumnNumberToTableModel(point);
            row = -1;

            // 'action header' shouldn't react on popup click,
            if (col < 3 ) {
                return;
            }
            // if there are some selected cells than for other column selected
            // they will be unselected
            if (col != sCol) {
                editor.clearFocus();
                sCol = -1;
            }
            // enable menu items
            mAddCol.setEnabled(true);
            mAddRow.setEnabled(false);
            setCopyCutDeleteContext(res.getString("truthTable.columnText"), col, sCol);
            setPasteContext(res.getString("truthTable.columnText"), editor.getCopyMode(), 2);
            show(th, e.getX(), e.getY());
        }
        /**
         * Popup triggers come on press on some platforms and on release on others, so both events
         * are checked.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            // do not show popup if table is disabled
            // when editor is locked
            if (!table.isEnabled()) {
                return;
            }
            if (e.isPopupTrigger()) {
                src = e.getComponent();
                int r = 0;
                int c = 0;
                int ic = 0;
                boolean isEditing = false;
                MJTable t;
                t = table;

                // save the current selection
                sCol = editor.getSelectedColumn();
                sRow = editor.getSelectedRow();

                if (src == th) {
                    showTableHeaderPopupMenu(e);
                    return;
                }

                // A trigger from a component other than the body or row header uses the cell being
                // edited as the target; ic stays 0, so the menu is later placed relative to that
                // cell.
                if (src != table && src != table2) {
                    // if table is in edit mode, store information
                    // about cell where editing was
                    if (table.isEditing()) {
                        // store information to use it if any case
                        col = editor.transformColumnNumberToTableModel(table.getEditingColumn());
                        row = table.getEditingRow();
                        isEditing = true;
                        // don't stop editing in this place,
                        // it will be used in next step.
                    }
                }
                    
                // Body clicks convert the view column to a model column; a point outside any cell
                // leaves row and col unchanged.
                if (src == table) {
                    // popup menu was triggered on the table
                    ic = 1;
                    // get cell where mouse's cursor is
                    c = t.columnAtPoint(e.getPoint());
                    r = t.rowAtPoint(e.getPoint());
                    if (r >= 0 && c >= 0) {
                        row = r;
                        col = editor.transformColumnNumberToTableModel(c);
                    }
                } else {
                    // popup menu was triggered on the row header
                    if (src == table2) {
                        t = table2;
                        ic = 1;
                        c = t.columnAtPoint(e.getPoint());
                        r = t.rowAtPoint(e.getPoint());
                        if (r >= 0 && c >= 0) {
                            row = r;
                            col = c;
                        }
                    }
                }
                /*
                 * next step is to stop edit mode in the table
                 */
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                /*
                 * no popup for the fixed columns of the last row
                 */
                if (row == tm.getRowCount() - 1 && col < 3) {
                    return;
                }

                /*
                 * again check if there was some selected cell and user click
                 * right mouse button on another cell - assign selection again
                 */
                if (row != sRow && col != sCol) {
                    if (src == table2) {
                        return;
                    }
                    editor.setFocus(row, col);
                    sRow = -1;
                    sCol = -1;
                }
                // Example: with row 2 selected (sRow 2, sCol -1), a click on cell (2, 4) keeps
                // that selection and takes the row branch, so Copy, Cut and Delete Row are enabled
                // and Paste Row is enabled only for copy mode 1.
                if (col >= 3) {
                    /*
                     * enable menu items and set context sensitive content
                     */
                    mAddCol.setEnabled(true);
                    mAddRow.setEnabled(true);
                    if (sRow == row) {
                        // row selection 
                        setCopyCutDeleteContext(res.getString("truthTable.rowText"), row, sRow);
                        setPasteContext(res.getString("truthTable.rowText"), editor.getCopyMode(), 1);
                    } else {
                        // column selection
                        if (sCol == col) {
                            setCopyCutDeleteContext(res.getString("truthTable.columnText"), col, sCol);
                            setPasteContext(res.getString("truthTable.columnText"),
                                            editor.getCopyMode(), 2);
                        } else {
                            // cell selection
                            setCopyCutDeleteContext(res.getString("truthTable.cellText"), 1, 1);
                            setPasteContext(res.getString("truthTable.cellText"),
                                            editor.getCopyMode(), 0);
                        }
                    }

                } else {
                    // Model columns 1 and 2 allow inserting rows but not columns, and offer row or
                    // cell actions.
                    if (col > 0) {
                        // disable menu item Insert column
                        mAddCol.setEnabled(false);
                        mAddRow.setEnabled(true);
                        if (sRow == row) {
                            // row selection
                            setCopyCutDeleteContext(res.getString("truthTable.rowText"), row, sRow);
                            setPasteContext(res.getString("truthTable.rowText"), editor.getCopyMode(), 1);
                        } else {
                            // cell selection 
                            setCopyCutDeleteContext(res.getString("truthTable.cellText"), 1, 1);
                            setPasteContext(res.getString("truthTable.cellText"),
                                            editor.getCopyMode(), 0);
                        }

                    } else {
                        // if we didn't select the cell, just add row
                        mAddCol.setEnabled(false);
                        mAddRow.setEnabled(true);
                        setCopyCutDeleteContext(res.getString("truthTable.rowText"), row, sRow);
                        setPasteContext(res.getString("truthTable.rowText"), editor.getCopyMode(), 1);
                    }
                }
                // set up the coordinates to apply relatively the table
                if (ic == 1) {
                    show(t, e.getX(), e.getY());
                } else {
                    // Otherwise the menu is offset from the edited cell's rectangle, after
                    // converting the model column back to a view column.
                    Rectangle re = table.getCellRect(row, editor.transformColumnNumberToColumnModel(col), false);
                    show(table, re.getLocation().x + e.getX(),
                            re.getLocation().y + e.getY());
                }

            }
        }
    }
}
