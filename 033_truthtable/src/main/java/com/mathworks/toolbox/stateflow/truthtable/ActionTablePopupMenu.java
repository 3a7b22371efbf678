/*
 * Builds a right-click context menu for the action table and its row header table, with items that
 * call the editor's insert, copy, cut, paste, delete and RTW highlight commands. A mouse listener
 * on both tables records the clicked or edited cell, moves the editor's focus when needed,
 * relabels and enables the items for a whole row or a single cell, and then shows the menu. A
 * popup-menu listener asks the editor, each time the menu opens, whether the RTW submenu should be
 * shown and enabled, and applies the answer once it arrives. The fields row, col, sRow and src are
 * shared state that each popup trigger writes and the menu label updates then read.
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

/**
 * ActionTablePopupMenu
 *
 * A custom popup menu for the action section.
 */

class ActionTablePopupMenu extends JPopupMenu {
    private ActionTableEditor editor;
    private ActionTableModel tm;
    private JTableHeader th; // table header
    private MJTable table;
    /**
     * Row header table, which gets the same mouse listener as the main table.
     */
    private MJTable table2;
    private Component src = null;
    private MouseAdapter popupListener;

    private JSeparator rtwMenuSeparator;
    private JMenu rtwMenu;
    private JMenuItem mAddRow; // table menu item for add a row
    private JMenuItem mCopy;
    private JMenuItem mCut;
    private JMenuItem mPaste;
    private JMenuItem mDel; // table menu item for deleting a row
    private JMenuItem mRTWHighlightCode;

    /**
     * Target cell of the latest popup, with col as a model column index; a click that misses every
     * cell leaves the previous values in place.
     */
    private int col;
    private int row;
    /**
     * Row selected in the editor when the trigger arrived; it is set to -1 after focus moves to
     * another row, so that row and sRow no longer match.
     */
    private int sRow;

    private static ResourceBundle res = ResourceBundle
            .getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    /**
     * Constructor
     */
    ActionTablePopupMenu(final ActionTableEditor editor) {
        this.editor = editor;
        this.table = this.editor.getActionTable();
        this.table2 = this.editor.getActionRowHeaderTable();
        this.tm = this.editor.getActionTableModel();
        this.th = table.getTableHeader();

        mAddRow = new JMenuItem(res.getString("truthTable.InsertRowMenuItemText"));
        mAddRow.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ActionTablePopupMenu.this.editor.doInsertRow();
            }
        });
        this.add(mAddRow);

        this.addSeparator();
        mCopy = new JMenuItem(res.getString("truthTable.CopyMenuItemText"));
        mCopy.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ActionTablePopupMenu.this.editor.doCopy();
            }
        });
        this.add(mCopy);

        mCut = new JMenuItem(res.getString("truthTable.CutMenuItemText"));
        mCut.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ActionTablePopupMenu.this.editor.doCut();
            }
        });
        this.add(mCut);

        mPaste = new JMenuItem(res.getString("truthTable.PasteMenuItemText"));
        mPaste.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ActionTablePopupMenu.this.editor.doPaste();
            }
        });
        // Paste stays disabled until setPasteContext finds a copy mode that matches the clicked
        // context.
        mPaste.setEnabled(false);
        this.add(mPaste);

        this.addSeparator();
        mDel = new JMenuItem(res.getString("truthTable.DeleteMenuItemText"));
        mDel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ActionTablePopupMenu.this.editor.doDelete();
            }
        });
        this.add(mDel);

        mRTWHighlightCode = new JMenuItem(res.getString("truthTable.RTWHighlightCodeMenuItemText"));
        mRTWHighlightCode.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                ActionTablePopupMenu.this.editor.doRTWHighlightCode();
            }
        });
        // RTW submenu; its visibility is updated each time the menu pops up.
        rtwMenuSeparator = new JSeparator();
        this.add(rtwMenuSeparator);
        rtwMenu = new JMenu(res.getString("truthTable.RTWMenuText"));
        rtwMenu.add(mRTWHighlightCode);
        this.add(rtwMenu);

        // The popup-menu listener refreshes the RTW submenu each time the menu opens; the mouse
        // listener on both tables decides where and whether it opens.
        this.addPopupMenuListener(new ContextMenuPopupListener());
        popupListener = new PopupListener();

        table.addMouseListener(popupListener);
        table2.addMouseListener(popupListener);
    }

    /**
     * This function shows if the content to be cut, copied, or deleted
     */
    private void setCopyCutDeleteContext(String context, int row, int sRow) {
        mCopy.setText(res.getString("truthTable.CopyMenuItemText") + " " + context);
        mCut.setText(res.getString("truthTable.CutMenuItemText") + " " + context);
        mDel.setText(res.getString("truthTable.DeleteMenuItemText") + " " + context);

        // The copy, cut and delete items are enabled only when the clicked row is the selected
        // row; cell mode passes 1 and 1 so they are always enabled there.
        if (row != sRow) {
            mCopy.setEnabled(false);
            mCut.setEnabled(false);
            mDel.setEnabled(false);
        } else {
            mCopy.setEnabled(true);
            mCut.setEnabled(true);
            mDel.setEnabled(true);
        }
    }

    /**
     * This function shows if the content to be pasted
     */
    private void setPasteContext(String context, int copyMode, int curMode) {
        mPaste.setText(res.getString("truthTable.PasteMenuItemText") + " " + context);

        // Row context passes curMode 1 and cell context passes 0, so paste works only when what
        // the editor copied matches what was clicked.
        if (copyMode != curMode) {
            mPaste.setEnabled(false);
        } else {
            mPaste.setEnabled(true);
        }
    }

    /**
     * Set the Visible status of the RTW menu item
     * 
     * @param isVisible
     */
    private void setRTWMenuVisible(final boolean isVisible) {
        rtwMenuSeparator.setVisible(isVisible);
        rtwMenu.setVisible(isVisible);
    }

    class ContextMenuPopupListener implements PopupMenuListener {
        public void popupMenuCanceled(final PopupMenuEvent e) {
        };

        public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
        };

        // We have to call the gateway function before we show the popup menu
        // so that we know whether the RTW menu should be visible or not.
        public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
            // The submenu starts out hidden and its item disabled, so stale RTW state never shows
            // while the editor's answer is pending.
            setRTWMenuVisible(false);
            mRTWHighlightCode.setEnabled(false);
            editor.getRTWMenuStatus(new CompletionObserver() {
                public void completed(final int error, final Object returnObj) {
                    // On an error, or a result that is not exactly two flags, the submenu stays
                    // hidden and disabled.
                    if (error != 0)
                        return;

                    final boolean[] menuStatus = (boolean[]) returnObj;
                    if (menuStatus.length != 2)
                        return;

                    // The update is queued on the Swing event thread. The menu is packed and
                    // repainted because showing or hiding the submenu changes its size.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            /* Update the visible status of RTW menu item; */
                            setRTWMenuVisible(menuStatus[0]);
                            /* Pack the menu and repaint it; */
                            JPopupMenu source = (JPopupMenu) e.getSource();
                            source.pack();
                            source.repaint();
                            /* Update the enable status of RTW menu item; */
                            mRTWHighlightCode.setEnabled(menuStatus[1]);
                        }
                    });
                }
            });
        }
    }

    /**
     * This Listener listens for mouse event and bring up popup menu accordingly
     */
    class PopupListener extends MouseAdapter {
        /**
         * Both press and release are checked because Swing reports the popup trigger on different
         * events on different platforms.
         */
        public void mousePressed(final MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(final MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Shows the context menu for a popup trigger on the table, the row
         * header table, or the cell being edited.
         */
        private void maybeShowPopup(final MouseEvent e) {
            if (table.isEnabled() == false)
                return;

            if (e.isPopupTrigger()) {
                /* First record the src, focus row, and focus column. */
                MJTable source = table;
                boolean rightAreaClicked = false;
                boolean activeCellClicked = false;
                src = e.getComponent();
                // The editor's selected row is read before any focus change, so it can be compared
                // with the clicked row.
                sRow = editor.getSelectedRow();

                /* Check if a cell in the table is being edited. */
                if ((src != table) && (src != table2) && (table.isEditing())) {
                    col = editor.transformColumnNumberToTableModel(table.getEditingColumn());
                    row = table.getEditingRow();
                    activeCellClicked = true;
                }

                if (src == table) {
                    // Right click in the main table;
                    rightAreaClicked = true;
                    int tmp_col = source.columnAtPoint(e.getPoint());
                    int tmp_row = source.rowAtPoint(e.getPoint());
                    if ((tmp_row >= 0) && (tmp_col >= 0)) {
                        row = tmp_row;
                        // The main table's view column is converted to a model column. On the row
                        // header table the clicked column is used as it is.
                        col = editor.transformColumnNumberToTableModel(tmp_col);
                    }
                }

                if (src == table2) {
                    // Right click on the row header table;
                    rightAreaClicked = true;
                    source = table2;
                    int tmp_col = source.columnAtPoint(e.getPoint());
                    int tmp_row = source.rowAtPoint(e.getPoint());
                    if ((tmp_row >= 0) && (tmp_col >= 0)) {
                        row = tmp_row;
                        col = tmp_col;
                    }
                }

                /* Otherwise, do nothing */
                if ((rightAreaClicked != true) && (activeCellClicked != true)) {
                    return;
                }

                // Stopping the edit before the menu opens keeps an open editor from holding text
                // that the menu's commands would miss.
                if (table.isEditing())
                    table.getCellEditor().stopCellEditing();

                /* If there is a row change event, change the focus;*/
                if (row != sRow) {
                    // A right click on another row in the row header table shows no menu. A right
                    // click on another row in the main table moves focus there, so the menu treats
                    // the clicked cell as a new target. Example: row 1 is selected and the user
                    // right-clicks row 3, column 2 of the main table; focus moves to (3,2), sRow
                    // becomes -1, and the menu opens in cell context.
                    if (src == table2)
                        return;
                    editor.setFocus(row, col);
                    sRow = -1;
                }

                /* Show the context sensitive menu */
                if ((col == 0) || (sRow == row)) {
                    setCopyCutDeleteContext(res.getString("truthTable.rowText"), row, sRow);
                    setPasteContext(res.getString("truthTable.rowText"), editor.getCopyMode(), 1);
                } else {
                    if (col > 0) {
                        setCopyCutDeleteContext(res.getString("truthTable.cellText"), 1, 1);
                        setPasteContext(res.getString("truthTable.cellText"), editor
                                .getCopyMode(), 0);
                    }
                }

                if (rightAreaClicked == true) {
                    show(source, e.getX(), e.getY());
                } else {
                    // The event's coordinates are relative to the component that got it, not to
                    // the table. Adding the edited cell's origin in the table places the menu over
                    // that cell.
                    Rectangle bds = table.getCellRect(row, editor
                            .transformColumnNumberToColumnModel(col), false);
                    show(table, bds.getLocation().x + e.getX(), bds.getLocation().y + e.getY());
                }

            }
        }
    }
}
