/*
 * Holds and edits the data of the S-function being built. Input ports, output ports and parameters
 * each live in a table model, and each has a companion table: the data types table for ports,
 * shared by inputs and outputs, and the parameter values table for parameters. A companion row is
 * matched to its row only by the name in column 0. So adding, deleting or renaming a row also
 * adds, deletes or renames its companion row, and the tree of names is rebuilt or updated to
 * match. Every table edit and every user change of sample mode calls changed(), which sets the
 * builder's alert flag once a builder has been given.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The data of the S-function the builder makes: the initialization settings (states, their initial values,
 * the sample time), the tables of input ports, output ports and parameters with the data types of the
 * ports, the tree that lists them by name (where they are renamed), and the values of the parameters that
 * the block is given. Each edit marks the builder's block data as changed.
 */
public class SfunBuilderTreeTables {
    /**
     * Choices for the combo box cell editors; the port and parameter defaults use the first of
     * each list.
     */
    private static final String[] DIMENSIONS = {"1-D", "2-D"};
    private static final String[] COMPLEXITY = {"real", "complex"};
    private static final String[] FRAMES = {"off", "on"};
    private static final String[] DATA_TYPES = {"double", "single", "int8", "int16", "int32", "uint8", "uint16",
        "uint32", "boolean", "Fixed-point: binary point scaling", "Fixed-point: slope and bias scaling"};
    private static final String[] SAMPLE_MODES = {"Inherited", "Continuous", "Discrete"};

    public MJTextField fDiscreteStatesValue = new MJTextField(8);
    public MJTextField fDiscreteStatesICValue = new MJTextField(8);
    public MJTextField fContinuousStatesValue = new MJTextField(8);
    public MJTextField fContinuousStatesICValue = new MJTextField(8);
    public MJTextField fSfunParamsValue = new MJTextField(8);
    public MJTextField fSampleTimeDiscreteValue = new MJTextField(8);
    public MJComboBox fSampleTime = new MJComboBox(SAMPLE_MODES);
    public MJButton fCollapseButton = new MJButton(SfunBuilderResourceBundle.getString("tables.collapse"));
    public MJButton fExpandButton = new MJButton(SfunBuilderResourceBundle.getString("tables.expand"));
    public MJPanel fParametersDeployJPanel = new MJPanel(new BorderLayout());
    public MJTabbedPane fPortsConfigPanel = new MJTabbedPane();

    private SFunctionBuilder fBuilder;
    /**
     * Used by doJSetParameters and doJMaskDisplay to call set_param on the block.
     */
    private final Matlab fMatlab = Simulink.getSimulinkInstance();

    private final DefaultTableModel fInputs = portModel();
    private final DefaultTableModel fOutputs = portModel();
    /**
     * Parameter rows are name, data type and complexity; their values sit in fParameterValues
     * under the same name.
     */
    private final DefaultTableModel fParameters = new DefaultTableModel(new String[] {
        SfunBuilderResourceBundle.getString("tables.name"), SfunBuilderResourceBundle.getString("tables.dataType"),
        SfunBuilderResourceBundle.getString("tables.complexity")}, 0);
    private final DefaultTableModel fDataTypes = new DefaultTableModel(new String[] {
        SfunBuilderResourceBundle.getString("tables.port"), SfunBuilderResourceBundle.getString("tables.dataType"),
        SfunBuilderResourceBundle.getString("tables.wordLength"), SfunBuilderResourceBundle.getString("tables.signed"),
        SfunBuilderResourceBundle.getString("tables.fractionLength"), SfunBuilderResourceBundle.getString("tables.slope"),
        SfunBuilderResourceBundle.getString("tables.bias")}, 0);
    /**
     * Only the value column is editable, so the names here change only when a parameter is
     * renamed.
     */
    private final DefaultTableModel fParameterValues = new DefaultTableModel(new String[] {
        SfunBuilderResourceBundle.getString("tables.name"), SfunBuilderResourceBundle.getString("tables.value")}, 0) {
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    /**
     * Each table made by table() is added here; stopAllTableCellEditings walks this list.
     */
    private final List<MJTable> fTables = new ArrayList<MJTable>();
    private final MJTable fDataTypeTable;
    private final DefaultMutableTreeNode fRoot = new DefaultMutableTreeNode(SfunBuilderResourceBundle.getString("tables.data"));
    private final DefaultTreeModel fTreeModel = new DefaultTreeModel(fRoot);

    /**
     * The default block has one input u0 and one output y0, each with a double row in the data
     * types table, so every port starts with its companion row.
     */
    public SfunBuilderTreeTables(int sfunType) {
        fInputs.addRow(new Object[] {"u0", "1-D", "1", "1", "real", "off"});
        fOutputs.addRow(new Object[] {"y0", "1-D", "1", "1", "real", "off"});
        fDataTypes.addRow(new Object[] {"u0", "double", "", "", "", "", ""});
        fDataTypes.addRow(new Object[] {"y0", "double", "", "", "", "", ""});

        fPortsConfigPanel.addTab(SfunBuilderResourceBundle.getString("tables.inputs"), tablePanel(portTable(fInputs), fInputs, "u"));
        fPortsConfigPanel.addTab(SfunBuilderResourceBundle.getString("tables.outputs"), tablePanel(portTable(fOutputs), fOutputs, "y"));
        MJTable parameters = table(fParameters);
        parameters.getColumnModel().getColumn(0).setCellEditor(new EnabledDisabledCellEditor());
        parameters.getColumnModel().getColumn(1).setCellEditor(new SfunComboBoxEditor(DATA_TYPES));
        parameters.getColumnModel().getColumn(2).setCellEditor(new SfunComboBoxEditor(COMPLEXITY));
        fPortsConfigPanel.addTab(SfunBuilderResourceBundle.getString("tables.parameters"), tablePanel(parameters, fParameters, "p"));
        fDataTypeTable = table(fDataTypes);
        fDataTypeTable.getColumnModel().getColumn(0).setCellEditor(new EnabledDisabledCellEditor());
        fDataTypeTable.getColumnModel().getColumn(1).setCellEditor(new SfunComboBoxEditor(DATA_TYPES));
        // Columns 2 to 6 (word length, signed, fraction length, slope, bias) all share the
        // fixed-point editor type.
        for (int c = 2; c < fDataTypes.getColumnCount(); c++) {
            fDataTypeTable.getColumnModel().getColumn(c).setCellEditor(new FixPtCellEditor());
        }
        // table() added the data types table to fTables; it is taken out so
        // stopAllTableCellEditings skips it, and stopFixptTableCellEditings stops its editing
        // alone.
        fTables.remove(fDataTypeTable);
        fPortsConfigPanel.addTab(SfunBuilderResourceBundle.getString("tables.dataTypes"), new MJScrollPane(fDataTypeTable));

        MJTable values = table(fParameterValues);
        fParametersDeployJPanel.add(new MJLabel(SfunBuilderResourceBundle.getString("tables.parameterValues")), BorderLayout.NORTH);
        fParametersDeployJPanel.add(new MJScrollPane(values), BorderLayout.CENTER);

        // The listener passes true, so only selections made after construction count as user
        // changes.
        fSampleTime.addActionListener(e -> updateSampleTime(true));
        // Builds the tree from the default rows so it shows u0 and y0 from the start.
        updateTree();
    }

    private static DefaultTableModel portModel() {
        return new DefaultTableModel(new String[] {SfunBuilderResourceBundle.getString("tables.name"),
            SfunBuilderResourceBundle.getString("tables.dimensions"), SfunBuilderResourceBundle.getString("tables.rows"),
            SfunBuilderResourceBundle.getString("tables.columns"), SfunBuilderResourceBundle.getString("tables.complexity"),
            SfunBuilderResourceBundle.getString("tables.frame")}, 0);
    }

    /** A table of the builder: a combo editor shows the cell's value, and each edit marks the block data changed. */
    private MJTable table(DefaultTableModel model) {
        MJTable table = new MJTable(model) {
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                // Sets the combo box to the cell's current value before editing, so the editor
                // opens on that value and not on its first item.
                if (editor instanceof SfunComboBoxEditor) {
                    ((SfunComboBoxEditor) editor).pickItem(String.valueOf(getValueAt(row, column)));
                }
                return super.prepareEditor(editor, row, column);
            }
        };
        table.getTableHeader().setReorderingAllowed(false);
        model.addTableModelListener(e -> {
            // Only an update of the name column in a single row is synced to the tree and the
            // companion. Any other event, such as a row insert or delete, marks the data changed
            // without a rename.
            if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 0 && e.getFirstRow() == e.getLastRow()) {
                syncName(model, e.getFirstRow());
            }
            changed();
        });
        fTables.add(table);
        return table;
    }

    private void syncName(DefaultTableModel model, int row) {
        // Maps the model to its tree group: 0 inputs, 1 outputs, 2 parameters. The data types and
        // parameter values tables give -1 and are never synced.
        int g = model == fInputs ? 0 : model == fOutputs ? 1 : model == fParameters ? 2 : -1;
        // Returns quietly when the tree has no leaf for this row, for example while the tree is
        // out of step with the table.
        if (g < 0 || g >= fRoot.getChildCount() || row < 0 || row >= fRoot.getChildAt(g).getChildCount()) {
            return;
        }
        DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) fRoot.getChildAt(g).getChildAt(row);
        String old = String.valueOf(leaf.getUserObject());
        String name = String.valueOf(model.getValueAt(row, 0));
        // A rename that began in the tree has already set the leaf to the new name, so nothing
        // happens here; rename() updates the companion itself. This keeps the companion from being
        // renamed twice.
        if (!old.equals(name)) {
            renameCompanion(model, old, name);
            leaf.setUserObject(name);
            fTreeModel.nodeChanged(leaf);
        }
    }

    private MJTable portTable(DefaultTableModel model) {
        MJTable table = table(model);
        EnabledDisabledCellEditor text = new EnabledDisabledCellEditor();
        // One text editor instance is shared by the name, rows and columns cells.
        for (int c : new int[] {0, 2, 3}) {
            table.getColumnModel().getColumn(c).setCellEditor(text);
        }
        table.getColumnModel().getColumn(1).setCellEditor(new SfunComboBoxEditor(DIMENSIONS));
        table.getColumnModel().getColumn(4).setCellEditor(new SfunComboBoxEditor(COMPLEXITY));
        table.getColumnModel().getColumn(5).setCellEditor(new SfunComboBoxEditor(FRAMES));
        return table;
    }

    /** The table with buttons that add a row (named with the prefix and its number) and delete the selected ones. */
    private MJPanel tablePanel(final MJTable table, final DefaultTableModel model, final String prefix) {
        MJButton add = new MJButton(SfunBuilderResourceBundle.getString("tables.add"));
        MJButton delete = new MJButton(SfunBuilderResourceBundle.getString("tables.delete"));
        add.addActionListener(e -> {
            // Editing is stopped first so a value still being typed is committed before rows are
            // counted and added.
            stopAllTableCellEditings();
            int n = model.getRowCount();
            // Starts at the row count and counts up to the first name free in both the table and
            // its companion. Example: the inputs table has u0 and u1, the data types table holds
            // u0, u1 and y0, so n starts at 2 and the new input is u2. Because inputs and outputs
            // share the data types table, an input never takes the name of an output.
            while (find(model, prefix + n) >= 0
                    || find(companion(model), prefix + n) >= 0) {
                n++;
            }
            String name = prefix + n;
            // Each new row gets its companion row under the same name, with double as its data
            // type or an empty value, then the tree is rebuilt.
            if (model == fParameters) {
                model.addRow(new Object[] {name, "double", "real"});
                fParameterValues.addRow(new Object[] {name, ""});
            } else {
                model.addRow(new Object[] {name, "1-D", "1", "1", "real", "off"});
                fDataTypes.addRow(new Object[] {name, "double", "", "", "", "", ""});
            }
            updateTree();
        });
        delete.addActionListener(e -> {
            stopAllTableCellEditings();
            int[] rows = table.getSelectedRows();
            // Rows are removed from the highest index down, so removing one does not shift the
            // indices still to be removed.
            for (int i = rows.length - 1; i >= 0; i--) {
                remove(model, rows[i]);
            }
            updateTree();
        });
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(delete);
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(new MJScrollPane(table), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    private void remove(DefaultTableModel model, int row) {
        String name = String.valueOf(model.getValueAt(row, 0));
        model.removeRow(row);
        DefaultTableModel companion = companion(model);
        // The companion row is found by name, and is skipped when none has that name.
        int at = find(companion, name);
        if (at >= 0) {
            companion.removeRow(at);
        }
    }

    private static int find(DefaultTableModel model, String name) {
        for (int r = 0; r < model.getRowCount(); r++) {
            // An exact, case-sensitive match on column 0; the first match wins, and -1 means none.
            if (name.equals(model.getValueAt(r, 0))) {
                return r;
            }
        }
        return -1;
    }

    private void changed() {
        if (fBuilder != null) {
            // Before a builder is set, edits are not recorded anywhere.
            fBuilder.setAlertFlag(true);
        }
    }

    public void setSFunctionBuilderPanel(SFunctionBuilder builder) {
        fBuilder = builder;
    }

    /** The initialization settings: numbers of states, their initial values, parameters and the sample time. */
    public MJPanel CreateSettingsPanel(String discreteStates, String discreteStatesIC, String continuousStates,
            String continuousStatesIC, String parameters, String sampleMode, String sampleTime) {
        fDiscreteStatesValue.setText(discreteStates);
        fDiscreteStatesICValue.setText(discreteStatesIC);
        fContinuousStatesValue.setText(continuousStates);
        fContinuousStatesICValue.setText(continuousStatesIC);
        fSfunParamsValue.setText(parameters);
        fSampleTime.setSelectedItem(sampleMode);
        fSampleTimeDiscreteValue.setText(sampleTime);
        // Seven rows of label and field, in the same order as the labels and fields arrays.
        MJPanel grid = new MJPanel(new GridLayout(7, 2, 5, 5));
        String[] labels = {"settings.discreteStates", "settings.discreteStatesIC", "settings.continuousStates",
            "settings.continuousStatesIC", "settings.parameters", "settings.sampleMode", "settings.sampleTime"};
        Component[] fields = {fDiscreteStatesValue, fDiscreteStatesICValue, fContinuousStatesValue,
            fContinuousStatesICValue, fSfunParamsValue, fSampleTime, fSampleTimeDiscreteValue};
        for (int i = 0; i < labels.length; i++) {
            grid.add(new MJLabel(SfunBuilderResourceBundle.getString(labels[i])));
            grid.add(fields[i]);
        }
        // Passes false so that filling the panel from stored values does not mark the data
        // changed.
        updateSampleTime(false);
        MJPanel panel = new MJPanel(new BorderLayout());
        panel.add(grid, BorderLayout.NORTH);
        return panel;
    }

    /** The discrete sample time can be given only in the discrete mode; a change made by the user marks the data. */
    public void updateSampleTime(boolean byUser) {
        // Index 2 is Discrete in SAMPLE_MODES, so the sample time field is editable only in that
        // mode.
        fSampleTimeDiscreteValue.setEnabled(fSampleTime.getSelectedIndex() == 2);
        if (byUser) {
            changed();
        }
    }

    /** The tree of the ports and parameters by name; renaming a leaf renames its row. */
    public MJScrollPane createJTreeVarsPanel() {
        final MJTree tree = new MJTree(fTreeModel);
        tree.setEditable(true);
        fTreeModel.addTreeModelListener(new javax.swing.event.TreeModelListener() {
            // The event path ends at the parent of the changed nodes. A renamed group label has
            // the root as parent and is ignored, so only leaf renames reach rename().
            public void treeNodesChanged(javax.swing.event.TreeModelEvent e) {
                DefaultMutableTreeNode group = (DefaultMutableTreeNode) e.getTreePath().getLastPathComponent();
                if (group == fRoot) {
                    return;
                }
                for (Object child : e.getChildren()) {
                    DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) child;
                    // A leaf's position matches its table row, because updateTree builds each
                    // group's leaves in row order.
                    rename(fRoot.getIndex(group), group.getIndex(leaf), String.valueOf(leaf.getUserObject()));
                }
            }

            public void treeNodesInserted(javax.swing.event.TreeModelEvent e) {
            }

            public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) {
            }

            public void treeStructureChanged(javax.swing.event.TreeModelEvent e) {
            }
        });
        tree.addTreeSelectionListener((TreeSelectionEvent e) -> {
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null && path.getPathCount() >= 2) {
                // Path component 1 is the group node, and its index 0, 1 or 2 selects the inputs,
                // outputs or parameters tab, which were added in that order.
                fPortsConfigPanel.setSelectedIndex(fRoot.getIndex((DefaultMutableTreeNode) path.getPathComponent(1)));
            }
        });
        // getRowCount grows as rows expand, so the loop also reaches rows that become visible
        // during it.
        for (int r = 0; r < tree.getRowCount(); r++) {
            tree.expandRow(r);
        }
        return new MJScrollPane(tree);
    }

    private DefaultTableModel group(int index) {
        // Any index other than 0 or 1 gives the parameters table.
        return index == 0 ? fInputs : index == 1 ? fOutputs : fParameters;
    }

    private void rename(int group, int row, String name) {
        DefaultTableModel model = group(group);
        String old = String.valueOf(model.getValueAt(row, 0));
        // setValueAt fires the table listener, whose syncName finds the leaf already renamed and
        // does nothing more.
        model.setValueAt(name, row, 0);
        renameCompanion(model, old, name);
    }

    /** The table that holds the data types (or, for parameters, the values) of a group's rows. */
    private DefaultTableModel companion(DefaultTableModel model) {
        return model == fParameters ? fParameterValues : fDataTypes;
    }

    private void renameCompanion(DefaultTableModel model, String old, String name) {
        DefaultTableModel companion = companion(model);
        int at = find(companion, old);
        if (at >= 0) {
            companion.setValueAt(name, at, 0);
        }
    }

    private void updateTree() {
        // The tree is rebuilt from scratch, so it always mirrors the three tables after an add or
        // delete.
        fRoot.removeAllChildren();
        String[] groups = {"tables.inputs", "tables.outputs", "tables.parameters"};
        for (int g = 0; g < groups.length; g++) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(SfunBuilderResourceBundle.getString(groups[g]));
            DefaultTableModel model = group(g);
            for (int r = 0; r < model.getRowCount(); r++) {
                node.add(new DefaultMutableTreeNode(model.getValueAt(r, 0)));
            }
            fRoot.add(node);
        }
        fTreeModel.reload();
    }

    /** The values of the parameters, in their order, separated by commas. */
    public String getDelimitedParameterString() {
        StringBuilder values = new StringBuilder();
        for (int r = 0; r < fParameterValues.getRowCount(); r++) {
            if (r > 0) {
                values.append(',');
            }
            Object value = fParameterValues.getValueAt(r, 1);
            // A null value becomes an empty field. Example: values 1 and null give "1,"; no
            // parameters give an empty string.
            values.append(value == null ? "" : value);
        }
        return values.toString();
    }

    /** Gives the block its parameter values; true also marks the block data changed. */
    public void doJSetParameters(boolean markChanged) {
        // Commits any value still in an editor so it is included in the string sent.
        stopAllTableCellEditings();
        // No completion observer is passed, so the call does not wait for set_param to finish.
        Object[] args = {new Double(blockHandle()), "Parameters", getDelimitedParameterString()};
        fMatlab.feval("set_param", args, (CompletionObserver) null);
        if (markChanged) {
            changed();
        }
    }

    public void doJSetParameters() {
        doJSetParameters(false);
    }

    /** Labels the block's ports with the names of the inputs and outputs. */
    public void doJMaskDisplay() {
        StringBuilder display = new StringBuilder();
        for (int r = 0; r < fInputs.getRowCount(); r++) {
            // Port numbers are one-based row positions. Example: input u0 and output y0 give
            // port_label('input',1,'u0');port_label('output',1,'y0');.
            display.append("port_label('input',").append(r + 1).append(",'").append(fInputs.getValueAt(r, 0)).append("');");
        }
        for (int r = 0; r < fOutputs.getRowCount(); r++) {
            display.append("port_label('output',").append(r + 1).append(",'").append(fOutputs.getValueAt(r, 0)).append("');");
        }
        Object[] args = {new Double(blockHandle()), "MaskDisplay", display.toString()};
        fMatlab.feval("set_param", args, (CompletionObserver) null);
    }

    private double blockHandle() {
        // Before a builder is set, -1 is used as the block handle.
        return fBuilder == null ? -1 : fBuilder.getBlockHandle();
    }

    public void stopAllTableCellEditings() {
        for (MJTable table : fTables) {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
        }
    }

    public void stopFixptTableCellEditings() {
        if (fDataTypeTable.isEditing()) {
            fDataTypeTable.getCellEditor().stopCellEditing();
        }
    }
}
