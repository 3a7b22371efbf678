// Stand-in for the maker's Swing table extensions: a header renderer that asks the table
// header's own renderer for the component and lets subclasses adjust it.
package com.mathworks.mwswing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PlatformDelegatingHeaderRenderer implements TableCellRenderer {
    private final TableCellRenderer fDelegate;

    public PlatformDelegatingHeaderRenderer() {
        this(null);
    }

    public PlatformDelegatingHeaderRenderer(TableCellRenderer delegate) {
        fDelegate = delegate;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        TableCellRenderer delegate = fDelegate;
        if (delegate == null) {
            delegate = table != null && table.getTableHeader() != null
                    ? table.getTableHeader().getDefaultRenderer() : new DefaultTableCellRenderer();
        }
        Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        modifyRenderer(component, table, value, isSelected, hasFocus, row, column);
        return component;
    }

    protected void modifyRenderer(Component component, JTable table, Object value, boolean isSelected,
                                  boolean hasFocus, int row, int column) {
    }
}
