/*
 * Builds the description of the workspace toolbar: a tool set that registers table actions under
 * string IDs, plus a stack combo box and a plot picker, together with a default configuration of
 * visible IDs and their order. The plot picker is kept in step with the table through a listener
 * on the table's chronological selection. The print action is registered in the tool set but is
 * left out of the default visible list.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlwidgets.graphics.PlotPicker;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WorkspaceToolBar {
    private static final String CREATION_ID = "new-variable";
    private static final String OPEN_ID = "open-new";
    private static final String IMPORT_FILE_ID = "import-data";
    private static final String SAVE_WORKSPACE_ID = "save-workspace";
    private static final String PRINT_ID = "print";
    private static final String DELETION_ID = "delete-next";
    private static final String PLOT_PICKER_ID = "plot-picker";
    private static final String STACK_COMBO_ID = "stack";

    /**
     * Loaded when the class initializes; a missing bundle throws MissingResourceException at that
     * point.
     */
    private static final ResourceBundle DESKTOP_RESOURCE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    private WorkspaceToolBar() {
    }

    static DTToolBarInfo buildWorkspaceToolbar(final WorkspaceTable table) {
        final DTToolSet toolSet = new DTToolSet();
        
        // Every action requested here must exist; addToolSetItem checks this only when assertions
        // are enabled.
        addToolSetItem(CREATION_ID, table.getAction(10), toolSet);
        addToolSetItem(OPEN_ID, table.getAction(40), toolSet);
        addToolSetItem(IMPORT_FILE_ID, table.getAction(110), toolSet);
        addToolSetItem(SAVE_WORKSPACE_ID, table.getAction(120), toolSet);
        addToolSetItem(PRINT_ID, table.getAction(140), toolSet);
        addToolSetItem(DELETION_ID, table.getAction(20), toolSet);
        
        // The table is passed as both constructor arguments.
        final PlotPicker picker = new PlotPicker(table, table);
        GraphingActionFactory.addGraphingActionListener(table);
        picker.setName("PlotPicker");
        // Each chronological selection change passes the selected variable names to the picker, in
        // the order they were selected.
        table.addChronSelectionChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                int[] selectedRowsChron = table.getSelectedRowsChron();
                picker.setPlottedVars(table.getVariableNames(selectedRowsChron));
            }
        });
        final StackComboBox stackComboBox = new StackComboBox();
        MJToolBar.markAsNonEssential(stackComboBox);
        // The stack combo box is registered with a null icon, unlike the picker below.
        toolSet.add(STACK_COMBO_ID, StackComboBox.getStackLabel(false), stackComboBox, null);
        toolSet.add(PLOT_PICKER_ID, PlotPicker.getDisplayName(), picker, PlotPicker.getDefaultIcon());
        // The fixed key "Workspace" identifies the toolbar, while its displayed title comes from
        // the desktop resource bundle.
        return new DTToolBarInfo("Workspace", DESKTOP_RESOURCE.getString("title.Workspace"), toolSet, buildToolBarConfiguration());
    }

    private static void addToolSetItem(final String id, final MJAbstractAction action, final DTToolSet toolSet) {
        // With assertions disabled, a null action is passed straight to toolSet.add.
        assert action != null : "Action being added should not be null.";
        toolSet.add(id, action);
    }

    /**
     * Sets the default visible items of the toolbar and their order.
     */
    private static DTToolBarConfiguration buildToolBarConfiguration() {
        // The separator entries use a fixed key string rather than a tool ID, and PRINT_ID is left
        // out, so print is available but not shown by default.
        final ArrayList<String> visibleIDs = new ArrayList<String>(Arrays.asList(
            new String[] { CREATION_ID, OPEN_ID, IMPORT_FILE_ID, SAVE_WORKSPACE_ID, DELETION_ID,
                "Tool Bar Separator Key", STACK_COMBO_ID,
                "Tool Bar Separator Key", PLOT_PICKER_ID }));
                    
        return new DTToolBarConfiguration(visibleIDs);
    }
}
