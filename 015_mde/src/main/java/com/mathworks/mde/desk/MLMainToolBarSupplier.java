/*
 * Builds the desktop's single main toolbar. Each desktop action and current-folder widget is first
 * registered in a DTToolSet under a string key. The toolbar's left-to-right order is then given as
 * a list of those keys in a DTToolBarConfiguration. Both are returned together in one
 * DTToolBarInfo. A key in the order list matches its tool only if it is spelled exactly as it was
 * registered.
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

/**
 * The toolbar supplier for the desktop.  Specifies all tool buttons.
 */
class MLMainToolBarSupplier extends DTMainToolBarSupplier {
    /**
     * Each constant is used both when registering a tool and in the order list below, so one edit
     * here changes the key in both places.
     */
    private static final String NEW_M_FILE = "NewMFile";
    private static final String OPEN = "Open";
    private static final String SIMULINK = "Simulink";
    private static final String GUIDE = "Guide";
    private static final String PROFILER = "Profiler";
    private static final String HELP = "Help";
    private static final String DEMOS = "Demos";
    private static final String PREFERENCES = "Preferences";
    private static final String CURRENT_DIRECTORY = "CurrentDirectory";
    private static final String BROWSE_DIRECTORY = "BrowserDirectory";
    private static final String UP_ONE_DIRECTORY = "UpOneDirectory";
    private static final String PROJECT = "Project";
    private static final String RUN_PROJECT = "RunProject";

    public MLMainToolBarSupplier(Desktop desktop) {
        super(desktop);
    }

    protected DTToolBarInfo[] getToolBarInfo(){
        DTToolSet toolSet = new DTToolSet();

        // fDesktop comes from the base class; the cast throws ClassCastException if the desktop
        // given to the constructor is not an MLDesktop.
        final MLDesktop mlDesktop = (MLDesktop) fDesktop;

        // Typical toolbar item.
        toolSet.add(NEW_M_FILE, mlDesktop.getNewMFileAction());
        toolSet.add(OPEN, mlDesktop.getOpenAction());
        // These edit actions are the static DTMenuBar actions, the same objects the Edit menu
        // adds, so the toolbar buttons and menu items share one enabled state.
        toolSet.add("Cut", DTMenuBar.sCutAction);
        toolSet.add("Copy", DTMenuBar.sCopyAction);
        toolSet.add("Paste", DTMenuBar.sPasteAction);
        toolSet.add("Undo", DTMenuBar.sUndoAction);
        toolSet.add("Redo", DTMenuBar.sRedoAction);
        toolSet.add(SIMULINK, mlDesktop.getLaunchSimulinkAction());
        toolSet.add(GUIDE, mlDesktop.getLaunchGuideAction());
        toolSet.add(PROFILER, mlDesktop.getLaunchProfilerAction());
        toolSet.add(HELP, mlDesktop.getProductHelpAction());
        toolSet.add(DEMOS, mlDesktop.getDemosAction());
        toolSet.add(PREFERENCES, mlDesktop.getPreferencesAction());

        // Current directory selection component.
        CwdComponentSet compSet = new CwdComponentSet();
        // This overload takes a label, a component and an icon; the directory combo is registered
        // with a null icon.
        toolSet.add(CURRENT_DIRECTORY, compSet.getDirectoryLabel(),
                compSet.getDirectoryCombo(), null);
        toolSet.add(BROWSE_DIRECTORY, compSet.getBrowseLabel(),
                compSet.getBrowseButton(), compSet.getBrowseIcon());
        toolSet.add(UP_ONE_DIRECTORY, compSet.getUpOneLabel(),
                compSet.getUpOneButton(), compSet.getUpOneIcon());
                

        // Entries equal to the literal "Tool Bar Separator Key" sit between groups of tools and
        // have no matching registration in the tool set here.
        String mainToolBar[] = {
            NEW_M_FILE,
            OPEN,
            "Tool Bar Separator Key", 
            "Cut",
            "Copy",
            "Paste",
            "Undo", 
            "Redo",
            "Tool Bar Separator Key", 
            SIMULINK,
            GUIDE,
            PROFILER,
            "Tool Bar Separator Key", 
            HELP,
            "Tool Bar Separator Key", 
            CURRENT_DIRECTORY,
            BROWSE_DIRECTORY,
            UP_ONE_DIRECTORY
        };

        DTToolBarConfiguration mainToolBarConfig = 
                new DTToolBarConfiguration(Arrays.asList(mainToolBar));

        // The array has one element, so this supplier describes exactly one toolbar, holding both
        // the tool set and its order.
        return new DTToolBarInfo[] 
            { new DTToolBarInfo("Main", "MATLAB",
                                        toolSet, mainToolBarConfig)};
    }
}
