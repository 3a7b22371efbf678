package com.mathworks.widgets.spreadsheet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * A table that works like a spreadsheet: cells are selected in blocks, drawn with the spreadsheet
 * renderer and edited by typing, and a block is copied and pasted as tab-separated text.
 */
public class SpreadsheetTable extends JTable {

    public static final String COPY_ACTION = "spreadsheet-copy";
    public static final String PASTE_ACTION = "spreadsheet-paste";

    private Clipboard fClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    private boolean fEditable = true;
    private int fScheme = HeaderRenderer.SCHEME_MATLAB;

    public SpreadsheetTable(TableModel model) {
        super(model);
        setCellSelectionEnabled(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDefaultRenderer(Object.class, new SpreadsheetCellRenderer());
        setDefaultEditor(Object.class, new SpreadsheetCellEditor(new JTextField()));
        getTableHeader().setDefaultRenderer(new HeaderRenderer(HeaderRenderer.TYPE_COLUMN_HEADER, fScheme, this));
        getActionMap().put(COPY_ACTION, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });
        getActionMap().put(PASTE_ACTION, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                paste();
            }
        });
        int menuKey = KeyEvent.CTRL_DOWN_MASK;
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKey), COPY_ACTION);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, menuKey), PASTE_ACTION);
    }

    /** An empty table of the given size. */
    public SpreadsheetTable(int rows, int columns) {
        this(new javax.swing.table.DefaultTableModel(rows, columns));
    }

    /** Lets go of the model, so that the data it holds can be freed. */
    public void cleanup() {
        setModel(new javax.swing.table.DefaultTableModel());
    }

    /** The clipboard that copy and paste use; the system clipboard unless one is set. */
    public void setClipboard(Clipboard clipboard) {
        fClipboard = clipboard;
    }

    /** A table that is not editable starts no edits and takes no pastes. */
    public void setEditable(boolean editable) {
        fEditable = editable;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return fEditable && super.isCellEditable(row, column);
    }

    /** How the headers are labelled: HeaderRenderer.SCHEME_MATLAB (1, 2, ...) or SCHEME_SPREADSHEET (A, B, ...). */
    public void setScheme(int scheme) {
        fScheme = scheme;
        getTableHeader().setDefaultRenderer(new HeaderRenderer(HeaderRenderer.TYPE_COLUMN_HEADER, scheme, this));
        getTableHeader().repaint();
        firePropertyChange("scheme", -1, scheme);
    }

    public int getScheme() {
        return fScheme;
    }

    /** True while this table has the keyboard focus, so its selection is drawn as the primary one. */
    public boolean isPrimaryFocusOwner() {
        return isFocusOwner();
    }

    /** Puts the selected block on the clipboard as tab-separated rows. */
    public void copy() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        if (rows.length == 0 || cols.length == 0) {
            return;
        }
        Object[][] values = new Object[rows.length][cols.length];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < cols.length; c++) {
                values[r][c] = getValueAt(rows[r], cols[c]);
            }
        }
        String text = SpreadsheetUtils.arrayToTabbedValues(values);
        fClipboard.setContents(new StringSelection(text), null);
    }

    /**
     * Pastes the clipboard's tab-separated text at the selection's top-left cell. When the
     * selection is a whole multiple of the pasted block, the block is repeated to fill it.
     */
    public void paste() {
        int row = getSelectedRow();
        int col = getSelectedColumn();
        if (row < 0 || col < 0 || !fClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            return;
        }
        Object[][] values;
        try {
            String text = (String) fClipboard.getData(DataFlavor.stringFlavor);
            if (text.endsWith("\n")) {
                text = text.substring(0, text.length() - 1);
            }
            values = SpreadsheetUtils.tabbedValuesToArray(text);
        } catch (Exception e) {
            return;
        }
        Object[][] filled = SpreadsheetUtils.replicateArrayToSize(values, getSelectedRowCount(), getSelectedColumnCount());
        if (filled != null) {
            values = filled;
        }
        for (int r = 0; r < values.length && row + r < getRowCount(); r++) {
            for (int c = 0; c < values[r].length && col + c < getColumnCount(); c++) {
                if (isCellEditable(row + r, col + c)) {
                    setValueAt(values[r][c], row + r, col + c);
                }
            }
        }
    }
}
