/*
 * Builds the description of the desktop's main toolbar rather than the toolbar itself. Each
 * action, and each set of current-directory widgets, is registered in a DTToolSet under a string
 * key. An ordered key list, with separator entries, then sets the default layout. Both are
 * returned as a single DTToolBarInfo. The tool set holds more entries than the default list uses:
 * Demos and Preferences are registered but not placed.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.cwd.CwdComponentSet;
import com.mathworks.mwswing.desk.DTMainToolBarSupplier;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTToolBarConfiguration;
import com.mathworks.mwswing.desk.DTToolBarInfo;
import com.mathworks.mwswing.desk.DTToolSet;
import com.mathworks.mwswing.desk.Desktop;

import java.util.Arrays;

import javax.swing.Action;

/**
 * Main toolbar for MATLAB Desktop.
 */
class MLMainToolBarSupplier extends DTMainToolBarSupplier {

    /**
     * getToolBarInfo reads the desktop back through the inherited fDesktop and casts it to
     * MLDesktop, so the desktop passed here must be an MLDesktop or that cast fails.
     */
    public MLMainToolBarSupplier(Desktop desktop) {
        super(desktop);
    }
    
    /**
     * These key strings tie each tool-set entry to its place in the configuration list, so a key
     * and its list entry must match exactly.
     */
    private static final String NEW_M_FILE = "NewMFile"; // NOT LOCALIZED
    private static final String OPEN = "Open"; // NOT LOCALIZED
    private static final String SIMULINK = "Simulink"; // NOT LOCALIZED
    private static final String GUIDE = "Guide"; // NOT LOCALIZED
    private static final String PROFILER = "Profiler"; // NOT LOCALIZED
    private static final String HELP = "Help"; // NOT LOCALIZED
    private static final String DEMOS = "Demos"; // NOT LOCALIZED
    private static final String PREFERENCES = "Preferences"; // NOT LOCALIZED
    // Cwd Keys.
    private static final String CURRENT_DIRECTORY = "CurrentDirectory"; // NOT LOCALIZED
    /**
     * The key is the string value, "BrowserDirectory", not the constant's name.
     */
    private static final String BROWSE_DIRECTORY = "BrowserDirectory";// NOT LOCALIZED
    private static final String UP_ONE_DIRECTORY = "UpOneDirectory";// NOT LOCALIZED
    // Project keys.
    private static final String PROJECT = "Project"; // NOT LOCALIZED
    private static final String RUN_PROJECT = "RunProject";// NOT LOCALIZED

    protected DTToolBarInfo[] getToolBarInfo() {
        DTToolSet toolset = new DTToolSet();

        // Throws ClassCastException if the desktop is not an MLDesktop.
        MLDesktop mlDesktop = (MLDesktop) fDesktop;
        Action action;

        action = mlDesktop.getNewMFileAction();
        toolset.add(NEW_M_FILE, action);

        action = mlDesktop.getOpenAction();
        toolset.add(OPEN, action);

        // The edit actions are the static ones shared through DTMenuBar, and they are keyed by
        // literal strings that the key list below repeats.
        action = DTMenuBar.sCutAction;
        toolset.add("Cut", action);

        action = DTMenuBar.sCopyAction;
        toolset.add("Copy", action);

        action = DTMenuBar.sPasteAction;
        toolset.add("Paste", action);

        action = DTMenuBar.sUndoAction;
        toolset.add("Undo", action);

        action = DTMenuBar.sRedoAction;
        toolset.add("Redo", action);

        action = mlDesktop.getLaunchSimulinkAction();
        toolset.add(SIMULINK, action);

        action = mlDesktop.getLaunchGuideAction();
        toolset.add(GUIDE, action);

        action = mlDesktop.getLaunchProfilerAction();
        toolset.add(PROFILER, action);

        action = mlDesktop.getShowHelpAction();
        toolset.add(HELP, action);

        action = mlDesktop.getDemosAction();
        toolset.add(DEMOS, action);

        action = mlDesktop.getPreferencesAction();
        toolset.add(PREFERENCES, action);

        // Cwd keys.
        CwdComponentSet set = new CwdComponentSet();
        // One CwdComponentSet supplies the label, control and icon for all three directory
        // entries; the current-directory combo is added with a null icon.
        toolset.add(CURRENT_DIRECTORY, set.getDirectoryLabel(), set.getDirectoryCombo(), null);
        toolset.add(BROWSE_DIRECTORY, set.getBrowseLabel(), set.getBrowseButton(),
                set.getBrowseIcon());
        toolset.add(UP_ONE_DIRECTORY, set.getUpOneLabel(), set.getUpOneButton(),
                set.getUpOneIcon());

        // Array order is the default left-to-right order; each "Tool Bar Separator Key" entry
        // stands for a separator, so four separators split the entries into five groups.
        String[] keys = {NEW_M_FILE, OPEN, "Tool Bar Separator Key", "Cut", "Copy",
                         "Paste", "Undo", "Redo", "Tool Bar Separator Key",
                         SIMULINK, GUIDE, PROFILER, "Tool Bar Separator Key", HELP,
                         "Tool Bar Separator Key", CURRENT_DIRECTORY, BROWSE_DIRECTORY,
                         UP_ONE_DIRECTORY};
        DTToolBarConfiguration configuration = new DTToolBarConfiguration(Arrays.asList(keys));
        // A single toolbar with id "Main" and title "MATLAB" is described.
        return new DTToolBarInfo[]{
                new DTToolBarInfo("Main", "MATLAB", toolset, configuration)};
    }
}
