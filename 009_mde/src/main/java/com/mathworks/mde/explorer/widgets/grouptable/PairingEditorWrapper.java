package com.mathworks.mde.explorer.widgets.grouptable;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * Handles the editor creation for the GroupingTable.
 * For a paired column, the editor is shown together with the renderer of the other
 *   column of the pair, and in a hierarchical model an indentation gap is added.
 */
final class PairingEditorWrapper implements CloseableEditor {

  private final CloseableEditor fRealEditor;
  private final GroupingTable fTable;

  PairingEditorWrapper(GroupingTable table, CloseableEditor realEditor) {
    fTable = table;
    fRealEditor = realEditor;
    // Only a DefaultCellEditor can be set up this way; other editors keep their own start rule.
    // Here editing has to be started by something other than clicks.
    if (fRealEditor instanceof DefaultCellEditor) {
      // Never start editing by clicking.
      ((DefaultCellEditor) fRealEditor).setClickCountToStart(Integer.MAX_VALUE);
    }
  }

  public JTextField getTextField() {
    // Requires the wrapped editor to be a DefaultCellEditor built on a JTextField.
    return (JTextField) ((DefaultCellEditor) fRealEditor).getComponent();
  }

  public Component getTableCellEditorComponent(final JTable table, Object value, final boolean isSelected, final int row, final int column) {
    final GroupingTablePair pair = fTable.getGroupingModel().getPair(column);

    // Columns outside a pair get the real editor's component unchanged.
    if (pair == null) {
      return fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    } else { // Otherwise, there is a Pair.

      MJPanel container = new MJPanel(new BorderLayout());
      MJPanel gap = new MJPanel() {
        @Override
        public Dimension getPreferredSize() {
          // Computed at layout time, so level 2 with an indent of 16 gives a 32-pixel gap. The
          // height of 1 is nominal, since the WEST slot stretches it to the row height.
          return new Dimension(((GroupingTable)table).getRowAt(row).getLevel() * ((GroupingTable)table).getIndent(), 1);
        }
      };
      // If the second column has an editor, edit it and render the first column; otherwise edit this column
      // and render the second one.
      if (pair.getSecondColumn().getEditor() != null) {
        // The second column is taken to sit directly right of the first, at column + 1, and the
        // editor gets that column's value.
        Component editor = fRealEditor.getTableCellEditorComponent(table, table.getValueAt(row, column + 1), isSelected, row, column + 1);
        // The first column is rendered with pairing off and marked as focused, placed to the left
        // of the editor.
        Component renderer = fTable.getGroupingModel().getColumn(column).getCellRenderer(false).getTableCellRendererComponent(table,value,isSelected, true, row, column);
        // The gap takes the editor's background so the indentation blends with the edited cell.
        gap.setBackground(editor.getBackground());
        container.add(editor, BorderLayout.CENTER);
        container.add(renderer, BorderLayout.WEST);
      } else {
        Component editor = fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Take from 2nd column, not first.
        Component renderer = fTable.getGroupingModel().getColumn(column + 1).getCellRenderer(false).getTableCellRendererComponent(table, table.getValueAt(row, column + 1), isSelected, true, row, column + 1);
        container.add(editor, BorderLayout.CENTER);
        // Here this column's value is edited, with the second column's renderer to the right of
        // the editor.
        container.add(renderer, BorderLayout.EAST);

        gap.setBackground(editor.getBackground());
      }
      MJPanel panel = new MJPanel(new BorderLayout());
      // The indentation gap is added only in a hierarchical model.
      if (fTable.getGroupingModel().isHierarchical()) {
        panel.add(gap, BorderLayout.WEST);
      }
      panel.add(container);

      return panel;
    }
  }

  // Normal decorating of table editor.

  public Object getCellEditorValue() {
    // The remaining methods pass straight to the real editor, so listeners are registered on it,
    // not on this wrapper.
    return fRealEditor.getCellEditorValue();
  }

  public boolean isCellEditable(EventObject event) {
    return fRealEditor.isCellEditable(event);
  }

  public boolean shouldSelectCell(EventObject event) {
    return fRealEditor.shouldSelectCell(event);
  }

  public boolean stopCellEditing() {
    return fRealEditor.stopCellEditing();
  }

  public void cancelCellEditing() {
    fRealEditor.cancelCellEditing();
  }

  public void addCellEditorListener(CellEditorListener cellEditorListener) {
    fRealEditor.addCellEditorListener(cellEditorListener);
  }

  public void removeCellEditorListener(CellEditorListener cellEditorListener) {
    fRealEditor.removeCellEditorListener(cellEditorListener);
  }

  public void close() {
    fRealEditor.close();
  }
}
