/*
 * Gives a grouping table click-once-to-select, click-again-to-edit behaviour. A selection listener
 * records the row and the time whenever exactly one row becomes selected. A later single left
 * click on that same row, in an editable cell, starts a one-shot Swing timer that runs the
 * supplied editing code with the row. Other clicks cancel any pending timer. Both listeners are
 * attached in the constructor, and destroy detaches them and cancels a pending edit.
 */
package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class EditOnClickHandler<T> {

    // cached items
    private final GroupingTable<T> fTable;
    private final MouseListener fMouseListener;
    private final ListSelectionListener fSelectionListener;
    private final ParameterRunnable<Integer> fStartEditingCode;
    private Timer fTimer;
    private int fSelectedRow;
    private long fSelectionTime;

    /**
     * Creates a new mechanism to handle traditional "click once to select, click
     * again to edit" behavior on your table.
     *
     * @param table a non-null table
     * @param startEditingCode A non-null parameter runnable expecting 1 integer parameter. The runnable
     *                           should tell the table to edit a particular cell. This is called on the EDT.
     */
    public EditOnClickHandler(final GroupingTable<T> table, final ParameterRunnable<Integer> startEditingCode) {
        fTable = table;
        fStartEditingCode = startEditingCode;

        fMouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The second click of a double click reports a count of two and falls to the else
                // branch, which stops the timer the first click started, so a double click does
                // not also start an edit.
                if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)
                        && !MJUtilities.isMacintoshPopupTrigger(e)) {
                    final int row = fTable.rowAtPoint(e.getPoint());
                    final int col = fTable.columnAtPoint(e.getPoint());
                    if (row > -1 && col > -1) {
                        // The 300 ms guard keeps the click that made the selection from counting
                        // as the second click: if the row was selected at 1000 ms, a click at 1200
                        // ms is ignored and a click at 1500 ms arms the timer.
                        if (fSelectedRow == row && fSelectionTime < System.currentTimeMillis() - 300) {
                            if (fTable.isCellEditable(row, col)) {
                                int doubleClickInterval = 500;
                                try {
                                    // Waits at least the system double-click interval, so a
                                    // following second click can cancel the timer before it fires;
                                    // a setting of 400 still gives 500. A missing or non-numeric
                                    // setting throws and leaves 500.
                                    doubleClickInterval = Math.max(500, (int) Long.parseLong(Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval").toString()));
                                } catch (Exception ex) {
                                    // do nothing, 500 is a suitable fallback
                                }
                                // Only one edit may be pending, so an earlier timer is discarded.
                                if (fTimer != null) {
                                    fTimer.stop();
                                }
                                fTimer = new Timer(doubleClickInterval, new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        fStartEditingCode.run(row);
                                        fTimer = null;
                                    }
                                });
                                fTimer.setRepeats(false);
                                fTimer.start();
                            }
                        }
                    }
                } else {
                    if (fTimer != null) {
                        fTimer.stop();
                        fTimer = null;
                    }
                }
            }
        };

        fSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (fTable.getSelectedRows() != null && fTable.getSelectedRows().length == 1) {
                    fSelectedRow = fTable.getSelectedRow();
                    fSelectionTime = System.currentTimeMillis();
                } else {
                    // With no row or several rows selected the row becomes -1, which no clicked
                    // row matches, so no edit starts.
                    fSelectedRow = -1;
                }
            }
        };

        fTable.getSelectionModel().addListSelectionListener(fSelectionListener);
        fTable.addMouseListener(fMouseListener);
    }

    public void destroy() {
        fTable.getSelectionModel().removeListSelectionListener(fSelectionListener);
        fTable.removeMouseListener(fMouseListener);
        if (fTimer != null) {
            fTimer.stop();
            fTimer = null;
        }
    }

}
