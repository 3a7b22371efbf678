// Stand-in for the maker's desktop widget library WorkspaceTable: the table of the workspace's variables.
// Its actions send their requests to the engine (through WorkspaceCommands and the deletion observer); the
// selected rows are the variables offered for plotting.
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.recordlist.RecordlistTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public class WorkspaceTable extends RecordlistTable implements IWorkspaceActionProvider, IGraphableInfoProvider {
    private final MatlabWorkspaceModel fModel;
    private final List<ChangeListener> fChronListeners = new ArrayList<ChangeListener>();
    private Observer fDeletionObserver;
    private Observer fEditingObserver;

    public WorkspaceTable(MatlabWorkspaceModel model, String prefKey) {
        super(model, prefKey);
        fModel = model;
        getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                for (ChangeListener listener : new ArrayList<ChangeListener>(fChronListeners)) {
                    listener.stateChanged(new ChangeEvent(this));
                }
            }
        });
    }

    /** A table of a list of variables that is not the workspace: its actions and graphing do not apply. */
    public WorkspaceTable(VariableRecordlistModel model) {
        super(model, "");
        fModel = null;
    }

    /** Sorts the rows by the model column: direction 0 ascending, otherwise descending. */
    public void sortByColumn(int column, int direction) {
        getRowSorter().setSortKeys(java.util.Collections.singletonList(new javax.swing.RowSorter.SortKey(column,
            direction == 0 ? javax.swing.SortOrder.ASCENDING : javax.swing.SortOrder.DESCENDING)));
    }

    /** The menu that a right click over the rows shows (the row under the mouse selected first). */
    public void setSelectionPopupMenu(final com.mathworks.mwswing.MJPopupMenu menu) {
        setRightSelectionEnabled(true);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            private void show(MouseEvent e) {
                if (e.isPopupTrigger() && rowAtPoint(e.getPoint()) >= 0) {
                    menu.show(WorkspaceTable.this, e.getX(), e.getY());
                }
            }
        });
    }

    /** Lets go of the observers, the listeners and the model. */
    public void cleanup() {
        fDeletionObserver = null;
        fEditingObserver = null;
        fChronListeners.clear();
        setModel(new javax.swing.table.DefaultTableModel());
    }

    /** Told the names of the variables to delete; it asks the engine to clear them. */
    public void setDeletionObserver(Observer observer) {
        fDeletionObserver = observer;
    }

    /** Told a variable's name and its new value text when a cell is edited (with the cell's model row and column). */
    public void setEditingObserver(Observer observer) {
        fEditingObserver = observer;
    }

    public void setValueAt(Object value, int row, int column) {
        if (fEditingObserver != null) {
            fEditingObserver.update(null, new Object[] {fModel == null ? null : names(new int[] {row})[0], value,
                convertRowIndexToModel(row), convertColumnIndexToModel(column)});
        }
    }

    public void refresh() {
        fModel.refresh();
    }

    private String[] names(int[] rows) {
        return column(rows, fModel.NAME());
    }

    private String[] column(int[] rows, int column) {
        String[] values = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            values[i] = String.valueOf(fModel.getValueAt(convertRowIndexToModel(rows[i]), column));
        }
        return values;
    }

    private Frame frame() {
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
    }

    private static MJAbstractAction action(String name, Consumer<ActionEvent> body) {
        return new MJAbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                body.accept(e);
            }
        };
    }

    public MJAbstractAction getAction(int id) {
        switch (id) {
            case 10:
                return action("New", e -> WorkspaceCommands.createVariable());
            case 20:
                return action("Delete", e -> {
                    if (fDeletionObserver != null && getSelectedRowCount() > 0) {
                        fDeletionObserver.update(null, getGraphableNames());
                    }
                });
            case 40:
                return action("Open Selection", e -> {
                    for (String name : getGraphableNames()) {
                        WorkspaceCommands.openVariable(name);
                    }
                });
            case 50:
                return action("Select All", e -> selectAll());
            case 110:
                return action("Import Data...", e -> WorkspaceCommands.importDataWithDialog(frame()));
            case 120:
                return action("Save Workspace As...", e -> WorkspaceCommands.saveAllVariables(frame()));
            default:
                return null;
        }
    }

    /** For a model that is an IRecordEditor, one action an editable field: it edits that field of the selected row. */
    public MJAbstractAction[] getEditingActions() {
        if (!(getModel() instanceof com.mathworks.widgets.recordlist.IRecordEditor)) {
            return new MJAbstractAction[0];
        }
        com.mathworks.widgets.recordlist.IRecordEditor editor = (com.mathworks.widgets.recordlist.IRecordEditor) getModel();
        int[] fields = editor.getEditableFields();
        MJAbstractAction[] actions = new MJAbstractAction[fields.length];
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            actions[i] = action(editor.getEditingDescriptions()[i], e -> {
                if (getSelectedRow() >= 0 && editCellAt(getSelectedRow(), convertColumnIndexToView(field))) {
                    getEditorComponent().requestFocusInWindow();
                }
            });
        }
        return actions;
    }

    /** Clicking below the rows clears the selection. */
    public MouseListener getOffTableMouseListener() {
        return new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                clearSelection();
            }
        };
    }

    public DropTargetListener getDropTargetListener() {
        return new MatlabDropTargetListener();
    }

    public void addChronSelectionChangeListener(ChangeListener listener) {
        fChronListeners.add(listener);
    }

    /** The selected rows; the stand-in keeps no selection order, so they come in row order. */
    public int[] getSelectedRowsChron() {
        return getSelectedRows();
    }

    public String[] getVariableNames(int[] rows) {
        return names(rows);
    }

    public String[] getVariableDims(int[] rows) {
        return column(rows, 2);
    }

    public String[] getVariableClasses(int[] rows) {
        return column(rows, 4);
    }

    public String[] getGraphableNames() {
        return names(getSelectedRows());
    }

    public String[] getGraphableSizes() {
        return column(getSelectedRows(), 2);
    }

    public String[] getGraphableClasses() {
        return column(getSelectedRows(), 4);
    }

    public void addGraphableSelectionListener(ListSelectionListener listener) {
        getSelectionModel().addListSelectionListener(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        getSelectionModel().removeListSelectionListener(listener);
    }

    /** The table offers no further plots beyond those of GraphingActionFactory. */
    public Action getMorePlotsAction() {
        return null;
    }
}
