/*
 * Builds a table with no rows, one column per SearchPanelHeaderColumn constant, and turns sorting
 * on that table's header into notifications for the rest of the search panel. The constructor
 * creates the table and wraps its header renderer. getComponent attaches the sorting listener,
 * configures the table and returns it inside a scroll pane whose maximum height is zero. On each
 * sort change the table's column index is mapped back to the enum by ordinal and sent to every
 * registered SortListener, with a flag saying whether the direction differs from that column's
 * default. sortByRelevance sorts by relevance in its default direction from code.
 */
package com.mathworks.mde.help.search;

import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class SearchPanelHeader {
    /**
     * Callback for header sort changes; reversed is true when the chosen direction is the opposite
     * of the column's default direction.
     */
    public interface SortListener {
        public void sortChanged(SearchPanelHeaderColumn sortColumn, boolean reversed);
    }

    /**
     * Table with zero rows whose column indexes equal the enum ordinals; the conversions in
     * getComponent and sortByColumn depend on this.
     */
    private DefaultSortableTable fTable;
    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private List<SortListener> fListeners = new ArrayList<SortListener>();

    SearchPanelHeader() {
        this.createTable();
    }

    void addSortListener(SortListener listener) {
        fListeners.add(listener);
    }

    private void createTable() {
        // The table is asked for each column's default direction, which is taken from the enum
        // constant at that column index.
        fTable = new DefaultSortableTable(0, SearchPanelHeaderColumn.values().length) {
            protected int getDefaultSortDirection(int column) {
                return getDefaultSortOrder(SearchPanelHeaderColumn.values()[column]);
            }
        };
        for (SearchPanelHeaderColumn column : SearchPanelHeaderColumn.values()) {
            // The header value is the enum constant itself, not a string, so SortHeaderRenderer
            // can recognise it and apply its text or icon.
            fTable.getColumnModel().getColumn(column.ordinal()).setHeaderValue(column);
        }
        
        // The look-and-feel renderer is wrapped rather than replaced, so the normal header look is
        // kept and only adjusted.
        TableCellRenderer defaultRenderer = fTable.getTableHeader().getDefaultRenderer();
        fTable.getTableHeader().setDefaultRenderer(new SortHeaderRenderer(defaultRenderer));
    }

    JComponent getComponent() {
        fTable.addSortingChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                int columnIndex = fTable.getSortColumn();
                // The sort column index is used directly as an enum ordinal, which holds because
                // column order matches values() and reordering is disabled below.
                SearchPanelHeaderColumn column = SearchPanelHeaderColumn.values()[columnIndex];
                // sort direction 1 is descending
                boolean reversed = column.isReversed(fTable.getSortDirection() == 1);
                // For example, RELEVANCE (descending by default) sorted with direction 1 gives
                // isReversed(true) = false, while TYPE sorted with direction 1 gives true.
                for (SortListener listener : fListeners) {
                    listener.sortChanged(column, reversed);
                }
            }
        });
        // Width changes are absorbed by the last column.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // With zero rows the table's preferred height is zero, so the viewport asks for no space
        // beyond the header.
        fTable.setPreferredScrollableViewportSize(fTable.getPreferredSize());
        // Dragging columns is disabled so header positions keep matching the enum ordinals.
        fTable.getTableHeader().setReorderingAllowed(false);
        fTable.getTableHeader().setFocusable(false);
        fTable.setBorder(null);
        fTable.setFocusable(false);
        MJScrollPane pane = new MJScrollPane(fTable);
        // A maximum height of zero keeps layouts from stretching the pane vertically, while any
        // width is allowed.
        pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 0));
        pane.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        pane.setFocusable(false);
        
        return pane;
    }

    void sortByRelevance() {
        this.sortDefaultDirection(SearchPanelHeaderColumn.RELEVANCE);
    }

    private void sortDefaultDirection(SearchPanelHeaderColumn columnToSort) {
        this.sortByColumn(columnToSort, this.getDefaultSortOrder(columnToSort));
    }

    private void sortByColumn(SearchPanelHeaderColumn columnToSort, int direction) {
        fTable.sortByColumn(columnToSort.ordinal(), direction);
    }

    /**
     * Converts the column's default into the table's direction code, 1 for descending and 0
     * otherwise, the same convention read back in getComponent.
     */
    private static int getDefaultSortOrder(SearchPanelHeaderColumn column) {
        return column.isDescendingByDefault()
            ? 1
            : 0;
    }
    
    private static class SortHeaderRenderer extends SortedTableHeaderRenderer {
        private SortHeaderRenderer(TableCellRenderer renderer) {
            super(renderer);
        }

        protected void modifyRenderer(Component comp, JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            super.modifyRenderer(comp, table, value, isSelected, hasFocus, row, column);
            // Only label components showing an enum constant are changed; anything else stays as
            // the wrapped renderer produced it.
            if (comp instanceof JLabel && value instanceof SearchPanelHeaderColumn) {
                JLabel label = (JLabel)comp;
                SearchPanelHeaderColumn typedValue = (SearchPanelHeaderColumn)value;
                // The component name uses the constant's name, for example
                // "SearchResultsHeader_RELEVANCE".
                label.setName("SearchResultsHeader_" + typedValue.toString());
                if (typedValue.getText() != null) {
                    label.setText(typedValue.getText());
                } else {
                    // A column without text shows only its icon; its border is trimmed and the
                    // column is fixed to the label's preferred width and cannot be resized.
                    label.setText(null);
                    label.setIcon(typedValue.getIcon());
                    fixLabelBorder(label);
                    TableColumn tableColumn = table.getColumnModel().getColumn(column);
                    tableColumn.setResizable(false);
                    tableColumn.setMaxWidth(label.getPreferredSize().width);
                }
            }
        }

        /**
         * Caps the left inset of an empty border at 3 and the right at 5, so insets of 6 and 6
         * become 3 and 5, while smaller values stay as they are.
         */
        private static void fixLabelBorder(JLabel label) {
            Border border = label.getBorder();
            // Borders of any other type are left unchanged.
            if (border != null && border instanceof EmptyBorder) {
                EmptyBorder emptyBorder = (EmptyBorder)border;
                Insets insets = emptyBorder.getBorderInsets();
                if (insets.left > 3) {
                    insets.left = 3;
                }
                if (insets.right > 5) {
                    insets.right = 5;
                }
                label.setBorder(new EmptyBorder(insets));
            }
        }
    }
}
