/*
 * Shows an account's entitlements in a read-only, single-selection table with three columns:
 * license number (or entitlement ID for type "288"), user-defined label, and a formatted license
 * option. The constructor loads the column headers from resources, then calls setAccount.
 * setAccount builds a fresh model, and the model's constructor copies the account's entitlement
 * list into the outer fLicenses field, which getValueAt, getEntitlementIdAtRow and
 * getSelectedEntitlement all index by row. setAccount then preselects the account's chosen
 * entitlement and sizes the columns to their content. Key bindings send Enter to the supplied
 * action, swallow the left and right arrows, and make Tab and Shift+Tab move focus out of the
 * table.
 */
package com.mathworks.instwiz;

import com.mathworks.instwiz.actions.DoNothingAction;
import com.mathworks.instwiz.actions.FocusNextComponentAction;
import com.mathworks.instwiz.actions.FocusPreviousComponentAction;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table for displaying entitlements
 * 
 */
public class LicenseTable extends JTable {
    /**
     * Maps column indexes 0 to 2 to their localized header text. The model's column count is the
     * size of this map, and getValueAt finds a column's content by comparing the header text
     * against the three label fields.
     */
    private final Map<Integer, String> fColumnMap = new HashMap<Integer, String>();
    private Account fAccount;
    /**
     * Replaced each time a LicenseTableModel is constructed. Row indexes from the table, such as
     * getSelectedRow, are used directly as indexes into this list.
     */
    private List<MWAEntitlement> fLicenses;
    private String fLicenseNumberColumnLabel;
    private String fLicenseOptionColumnLabel;
    private String fLicenseLabelColumnLabel;
    /**
     * MessageFormat pattern that getValueAt fills with {0} as the license level and {1} as the
     * activation type.
     */
    private String fLicenseOptionPattern;

    /**
     * Email of the account whose entitlements were last loaded. Starting empty means the first
     * setAccount call with a non-empty email rebuilds the table.
     */
    private String currentAccountDisplayed = "";

    /**
     * Constructor
     * 
     * @param panel
     * @param account
     */
    public LicenseTable(final WIPanel panel, final Account account, final AbstractAction nextAction)
    {
        // Set up resource strings
        final WIResourceBundle res = panel.getResources();
        // Each label is kept both in the map and in a field, because getValueAt compares against
        // the fields to decide what a column shows.
        fLicenseNumberColumnLabel = res.getString("licsel.column0");
        fColumnMap.put(0, fLicenseNumberColumnLabel);
        fLicenseLabelColumnLabel = res.getString("licsel.column1");
        fColumnMap.put(1, fLicenseLabelColumnLabel);
        fLicenseOptionColumnLabel = res.getString("licsel.column2");
        fColumnMap.put(2, fLicenseOptionColumnLabel);
        fLicenseOptionPattern = res.getString("licenseoption");
        // Repaint the table whenever the selected row changes.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // A selection change repaints the whole table, so the old and new selected rows are
            // both redrawn.
            public void valueChanged(final ListSelectionEvent e) {
                repaint();
            } });
        // Force header columns to be aligned left
        ((JLabel)this.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
        // Only one row can be selected, so getSelectedRow names the single chosen entitlement.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Runs after fColumnMap is filled, because the new model takes its column count and names
        // from the map.
        setAccount(account);

        // Shared Accessibility hacks
        final InstWizard app = panel.getApp();
        final InputMap inputMap = this.getInputMap();
        final ActionMap actionMap = this.getActionMap();
        // Enter runs the caller's next action. The key is bound in the focused input map, which is
        // consulted before the table's own row-navigation bindings.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        actionMap.put("next", nextAction);
        // Left and right arrows are bound to an action that does nothing, so they do not move the
        // cell selection between columns.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),  "consume");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "consume");
        actionMap.put("consume", new DoNothingAction());
        // Tab and Shift+Tab move focus to the next or previous component through the wizard,
        // rather than moving between cells.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK),  "up");
        actionMap.put("up", new FocusPreviousComponentAction(app));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),  "down");
        actionMap.put("down", new FocusNextComponentAction(app));
    }

    /**
     * Enables the table to expand to fill its viewport. Only works if we're not
     * using AUTO_RESIZE_OFF.
     * 
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returns true only when auto-resize is on, the table sits directly in a viewport, and
        // that viewport is wider than the preferred width. For example, a 500-pixel viewport and a
        // 400-pixel preferred width stretch the table to fill the viewport, while a 300-pixel
        // viewport gives false and horizontal scrolling.
        boolean autoWidth = false;
        if (this.autoResizeMode != AUTO_RESIZE_OFF) {
            final Container parent = this.getParent();
            if (parent instanceof JViewport) {
                autoWidth =  parent.getWidth() > getPreferredSize().width;
            }
        }
        return autoWidth;
    }

    /**
     * This returns the table's minimum size if the viewport is narrower than
     * the table's preferred width.
     */
    @Override
    public Dimension getPreferredSize() {
        // When the viewport is narrower than the normal preferred width, the minimum size is
        // reported instead. For example, a 300-pixel viewport and a 400-pixel preferred width
        // return getMinimumSize(), whose width comes from the column minimums set in setAccount.
        final Container parent = this.getParent();
        Dimension prefSize = super.getPreferredSize();
        if (parent instanceof JViewport) {
            if(parent.getWidth() < super.getPreferredSize().width) {
                prefSize = getMinimumSize();
            }
        }

        return prefSize;
    }

    /**
     * Trap focus
     */
    @Override
    protected void processFocusEvent(final FocusEvent e) {
        // The superclass handles the event first, so normal focus processing and listeners run
        // before any default selection is made.
        super.processFocusEvent(e);

        // A focus change whose opposite component is a child of this table, such as a cell editor,
        // counts as internal and is ignored. A null opposite, for example focus arriving from
        // another window, counts as external.
        final Component oppoent = e.getOppositeComponent();
        // If this focus event is not generated internally ...
        if (e.getID() == FocusEvent.FOCUS_GAINED && 
                (oppoent == null || !this.equals(oppoent.getParent()))) {
            // and, there is at least one row and one column in the table ...
            if (getRowCount() > 0 && getColumnCount() > 0) {
                // and, there are no selected rows or columns
                if (getSelectedRows().length == 0 && getSelectedColumns().length == 0) {
                    // select the upper left corner cell in the table
                    setColumnSelectionInterval(0, 0);
                    // Selects the top-left cell so a keyboard user who tabs in has a current row,
                    // and Enter then acts on the first entitlement.
                    setRowSelectionInterval(0, 0);
                }
            }
        }
    }

    /**
     * @param account
     */
    public final void setAccount(final Account account) {

        //If Acctount is new
        fAccount = account;
        // The account is stored before the check below, so fAccount changes even when the table is
        // not rebuilt.
        final String currentAccountEmail = account.getEmailAddress();
        if("".equals(currentAccountEmail) || !currentAccountEmail.equalsIgnoreCase(currentAccountDisplayed)) {
            // Replace the model
            setModel(new LicenseTableModel());

            // Select the account's selected entitlement, if any.
            final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
            // Every row is tested with MWAEntitlement.equals. Each match replaces the selection,
            // so if several rows match, the last one ends up selected.
            if (selectedEntitlement != null) {
                for (int loop = 0; loop < getRowCount(); loop++) {
                    if (fLicenses.get(loop).equals(selectedEntitlement)) {
                        setRowSelectionInterval(loop, loop);
                    }
                }
            }
            // Size each column so it is large enough for any row
            final TableModel model = getModel();
            // The header cell border's left and right insets are added to each measured cell
            // width, giving data cells the same padding as the header.
            final Border headerborder = (Border)UIManager.get("TableHeader.cellBorder");
            final Insets headerInsets = headerborder.getBorderInsets(tableHeader);
            // For each column, the preferred width only grows, to the widest rendered cell plus
            // the insets. The row height also grows to the tallest cell. Neither ever shrinks
            // below its existing value.
            for (int col = 0; col < getColumnCount(); col ++) {
                final TableColumn column = columnModel.getColumn(col);
                for(int row = 0; row < getRowCount(); row++) {
                    // Every value is measured with the String renderer, whatever class
                    // getColumnClass reports for the column.
                    final Object value = model.getValueAt(row, col);
                    final Component cell = 
                        getDefaultRenderer(String.class).getTableCellRendererComponent(
                                LicenseTable.this, value, false, false, row, col);
                    int width = cell.getPreferredSize().width;
                    width += headerInsets.left + headerInsets.right;
                    if (width > column.getPreferredWidth()) {
                        column.setPreferredWidth(width);
                    }
                    final int height = cell.getPreferredSize().height;
                    if (height > getRowHeight()) {
                        setRowHeight(height);
                    }
                }
                // The minimum width is set equal to the content-based width, so when
                // getPreferredSize falls back to the minimum size, the columns keep their full
                // width and the viewport scrolls.
                column.setMinWidth(column.getPreferredWidth());
            }

            // update current account string
            currentAccountDisplayed = currentAccountEmail; 

        }

    }

    /**
     * @param rowNum
     * @return entitlementID
     */
    public String getEntitlementIdAtRow(final int rowNum) {
        // Returns an empty string for a row at or past the end of the list. For example, with 3
        // entitlements, row 3 gives "".
        String retVal = "";
        if (rowNum < fLicenses.size()) {
            retVal = fLicenses.get(rowNum).getId();
        }
        return retVal;
    }

    /**
     * @return MWAEntitlement object
     */
    public MWAEntitlement getSelectedEntitlement() {
        MWAEntitlement retVal = null;
        // getSelectedRow returns -1 when nothing is selected, which makes this method return null.
        final int selectedRow = getSelectedRow();
        if (selectedRow > -1) {
            retVal = fLicenses.get(selectedRow);
        }
        return retVal;
    }

    /**
     * Inner class to implement the table model
     * 
     */
    private final class LicenseTableModel extends AbstractTableModel {
        // Constructor
        private LicenseTableModel() {
            // Writes the outer table's list, so creating a model also changes which entitlements
            // the table's lookup methods see.
            fLicenses = fAccount.getEntitlements();
        }
        @Override
        public String getColumnName(final int column) {
            return fColumnMap.get(column);
        }
        public int getRowCount() {
            return fLicenses.size();
        }
        public int getColumnCount() {
            return fColumnMap.size();
        }

        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // The row index is used directly on the shared list, so the row order is the account's
            // entitlement order.
            final MWAEntitlement entitlement = (MWAEntitlement)fLicenses.get(rowIndex);
            final String columnName = fColumnMap.get(columnIndex);
            String value = null;

            // Which header label the column index maps to decides what the cell contains, not the
            // index itself.
            if (columnName.equalsIgnoreCase(fLicenseNumberColumnLabel)) {
                // The license number column contains either the license number
                // or, for entitlement type 288, the entitlement ID.
                if ("288".equalsIgnoreCase(entitlement.getEntitlementTypeId())) {
                    value = entitlement.getId();
                } else {
                    value = entitlement.getLicenseNumber();	
                }
            } else if (columnName.equalsIgnoreCase(fLicenseOptionColumnLabel)) {
                // The license option column contains the license level and activation type
                final MessageFormat form = new MessageFormat(fLicenseOptionPattern);
                final String licenseLevel = entitlement.getLicenseOption();
                final String activationType = entitlement.getActivationType();
                // Builds a new MessageFormat on each call and fills it with the entitlement's
                // license level and activation type.
                value = form.format(new Object[] { licenseLevel, activationType });
            } else if (columnName.equalsIgnoreCase(fLicenseLabelColumnLabel)) {
                // The label column contains the user defined label. This property
                // may be null
                value = entitlement.getUserDefinedLabel();
            }

            // Stays null when no label matches, or when the user-defined label is null.
            return value;
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            Class<?> clazz;
            // The column class is the class of the first row's value. When that value is null,
            // AbstractTableModel supplies Object.class.
            final Object element = getValueAt(0, columnIndex);
            if (element != null) {
                clazz = element.getClass();
            } else {
                clazz = super.getColumnClass(columnIndex);
            }
            return clazz;
        }
        @Override
        public boolean isCellEditable(final int row, final int column) {
            // No cell can be edited, so the table only displays data and takes selections.
            return false;
        }
    }
}
