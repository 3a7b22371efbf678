/*
 * Builds the workspace browser toolbar. It looks up six actions from the workspace table by
 * numeric key and registers each in a DTToolSet under a string id. It adds a plot picker that
 * follows the table's selection, and a stack combo box. It wraps the set in a DTToolBarInfo with
 * an id ordering. Every id in the ordering except the separator entries must be registered in the
 * set first.
 */
package com.mathworks.mde.workspace;

import com.mathworks.mlwidgets.graphics.PlotPicker;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * This is a class set up to define the toolbar for the workspace browser
 *
 *
 */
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
     * Supplies only the localized toolbar title used when the toolbar info is built.
     */
    private static final ResourceBundle DESKTOP_RESOURCE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    private WorkspaceToolBar(){
        // this is a utility class
    }

    /**
     * Creates the toolbar for the workspace, using the table to handle most of the actions.
     *
     * @param table The table for the workspace browser.
     * @return A toolbar for use in the surrounding client
     */
    static DTToolBarInfo buildWorkspaceToolbar( final WorkspaceTable table ) {

        final DTToolSet set = new DTToolSet();

        // Each numeric key selects one table action, for example 10 for variable creation and 20
        // for deletion; the print action is registered even though the ordering below leaves its
        // id out.
        addToolSetItem(CREATION_ID, table.getAction(10), set);
        addToolSetItem(OPEN_ID, table.getAction(40), set);
        addToolSetItem(IMPORT_FILE_ID, table.getAction(110), set);
        addToolSetItem(SAVE_WORKSPACE_ID, table.getAction(120), set);
        addToolSetItem(PRINT_ID, table.getAction(140), set);
        addToolSetItem(DELETION_ID, table.getAction(20), set);

        final PlotPicker picker = new PlotPicker();
        picker.setName("PlotPicker");
        // Each selection change re-reads the rows in chronological order and passes names, dims
        // and classes for that same row array, so the three lists stay index-aligned.
        table.addChronSelectionChangeListener( new ChangeListener(){
            public void stateChanged( ChangeEvent e ){
                int[] rows = table.getSelectedRowsChron();
                picker.setPlottedVars( table.getVariableNames( rows ), table.getVariableDims( rows ), table.getVariableClasses( rows ) );
            }
        });

        set.add(PLOT_PICKER_ID, PlotPicker.getDisplayName(), picker, PlotPicker.getDefaultIcon());
        // This entry is given a null icon, unlike the picker.
        set.add(STACK_COMBO_ID, StackComboBox.getStackLabel(false), new StackComboBox(), null);

        return new DTToolBarInfo("Workspace", DESKTOP_RESOURCE.getString("title.Workspace"), set, buildToolBarConfiguration());

    }

    private static void addToolSetItem(final String id, final MJAbstractAction action, final DTToolSet set) {

        // The check runs only when assertions are enabled; otherwise a null action reaches set.add
        // unchecked.
        assert action != null : "Action being added should not be null.";
        set.add(id, action);

    }

    private static DTToolBarConfiguration buildToolBarConfiguration(){

        // The repeated literal entry splits the ids into three groups: the five action ids, the
        // plot picker and the stack combo.
        final ArrayList idOrdering = new ArrayList(Arrays.asList(new String[]{
           CREATION_ID,
           OPEN_ID,
           IMPORT_FILE_ID,
           SAVE_WORKSPACE_ID,
           DELETION_ID, "Tool Bar Separator Key",
           PLOT_PICKER_ID, "Tool Bar Separator Key",
           STACK_COMBO_ID
        }));

        return new DTToolBarConfiguration(idOrdering);

    }

}
