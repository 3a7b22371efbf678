package com.mathworks.mde.desk;

import com.mathworks.mwswing.desk.DTMenuMergeTag;

/**
 * A set of constants used as anchors for DTMenuMerger controlled modification 
 * of the main menus.
 */
public class MLMenuMergeTag extends DTMenuMergeTag {

    /**
     * A private constructor means only this class creates instances, so the set of anchors is
     * exactly the constants declared here.
     */
    private MLMenuMergeTag(String name) {
        super(name);
    }
    
    /** Anchor for the Desktop "New M-File" menu item. */
    public static final MLMenuMergeTag NEW_MFILE = new MLMenuMergeTag("NewMFile");
    
    /** Anchor for the Desktop "New Figure" menu item. */
    public static final MLMenuMergeTag NEW_FIGURE = new MLMenuMergeTag("NewFigure");

    /** Anchor for the Desktop "New Variable" menu item. */
    public static final MLMenuMergeTag NEW_VARIABLE = new MLMenuMergeTag("NewVariable");

    /** Anchor for the Desktop "New Model" menu item. */
    public static final MLMenuMergeTag NEW_MODEL = new MLMenuMergeTag("NewModel");
    
    /** Anchor for the Desktop "New GUI" menu item. */
    public static final MLMenuMergeTag NEW_GUI = new MLMenuMergeTag("NewGUI");
    
    /** Anchor for the Desktop "Import" menu item. */
    public static final MLMenuMergeTag IMPORT = new MLMenuMergeTag("Import");
    
    /** Anchor for the Desktop "Save Workspace" menu item. */
    public static final MLMenuMergeTag SAVE_WORKSPACE = new MLMenuMergeTag("SaveWorkspace");
    
    /** Anchor for the Desktop "Set Path" menu item. */
    public static final MLMenuMergeTag SET_PATH = new MLMenuMergeTag("SetPath");
    
    /** Anchor for the Desktop "Preferences" menu item. */
    public static final MLMenuMergeTag PREFERENCES = new MLMenuMergeTag("Preferences");
    
    /** Anchor for the Desktop "Paste Special" menu item. */
    public static final MLMenuMergeTag PASTE_SPECIAL = new MLMenuMergeTag("PasteSpecial");

    /** Anchor for the Desktop "Find" menu item. */
    public static final MLMenuMergeTag FIND= new MLMenuMergeTag("Find");

    /** Anchor for the Desktop "Find Files" menu item. */
    public static final MLMenuMergeTag FIND_FILES = new MLMenuMergeTag("FindInFiles");
    
    /** Anchor for the Desktop "Clear Command Window" menu item. */
    public static final MLMenuMergeTag CLEAR_COMMAND = new MLMenuMergeTag("ClearCommand");

    /** Anchor for the Desktop "Clear Command History" menu item. */
    public static final MLMenuMergeTag CLEAR_HISTORY = new MLMenuMergeTag("ClearHistory");
    
    /** Anchor for the Desktop "Clear Workspace" menu item. */
    public static final MLMenuMergeTag CLEAR_WORKSPACE = new MLMenuMergeTag("ClearWorkspace");

    /** Anchor for the Desktop "Debug" menu. */
    public static final MLMenuMergeTag DEBUG = new MLMenuMergeTag("Debug");
    /**
     * Set on the check box item that DebugMenu adds, not on the action.
     */
    public static final MLMenuMergeTag ENABLE_GRAPHICAL_DEBUG = new MLMenuMergeTag("GraphicalDebug");
    /**
     * Step, Step In, Step Out and Continue tag the menu items that DebugMenu adds, in that order.
     */
    public static final MLMenuMergeTag STEP = new MLMenuMergeTag("Step");
    public static final MLMenuMergeTag STEP_IN = new MLMenuMergeTag("StepIn");
    public static final MLMenuMergeTag STEP_OUT = new MLMenuMergeTag("StepOut");
    public static final MLMenuMergeTag CONTINUE = new MLMenuMergeTag("Continue");
    public static final MLMenuMergeTag SHOW_EXECUTION_POINT = new MLMenuMergeTag("ShowExecutionPoint");
    /**
     * Set on the item DebugMenu adds after its second group separator.
     */
    public static final MLMenuMergeTag CLEAR_BREAKPOINTS = new MLMenuMergeTag("ClearBreakpoints");
    public static final MLMenuMergeTag SET_ERROR_BREAKPOINTS = new MLMenuMergeTag("SetErrorBreakpoints");
    /**
     * Set on the last item of the Debug menu, after its final separator.
     */
    public static final MLMenuMergeTag EXIT_DEBUG = new MLMenuMergeTag("ExitDebug");

    /** Anchor for the Web "Visit MathWorks Web Site..." menu item. */
    public static final MLMenuMergeTag WEB_SITE = new MLMenuMergeTag("WebSite");
    
    /** Anchor for the Web "Signup for MathWorks Mail" menu item. */
    public static final MLMenuMergeTag NEWSLETTERS = new MLMenuMergeTag("Newsletters");

    /** Anchor for the Web "Visit MATLAB Central" menu item. */
    public static final MLMenuMergeTag MATLAB_CENTRAL = new MLMenuMergeTag("MatlabCentral");

    /** Anchor for the Web "Visit MATLAB Central File Exchange" menu item. */
    public static final MLMenuMergeTag FILE_EXCHANGE = new MLMenuMergeTag("FileExchange");
    
    /** Anchor for the Web "View MATLAB newgroups" menu item. */
    public static final MLMenuMergeTag NEWS_GROUPS = new MLMenuMergeTag("NewsGroups");
    
    /** Anchor for the Web "Check for Updates" menu item. */
    public static final MLMenuMergeTag CHECK_UPDATES = new MLMenuMergeTag("CheckUpdates");
    
    /** Anchor for the Web "New Products" menu item. */
    public static final MLMenuMergeTag PRODUCTS = new MLMenuMergeTag("Products");

    /** Anchor for the Web "Join MathWorks..." menu item. */
    public static final MLMenuMergeTag MEMBERSHIP = new MLMenuMergeTag("Membership");

    /** Anchor for the Web "Register Qualified Student" menu item. */
    public static final MLMenuMergeTag REGISTRATION = new MLMenuMergeTag("Registration");

    /** Anchor for the Web "Visit the MathWorks Web Store" menu item. */
    public static final MLMenuMergeTag WEB_STORE = new MLMenuMergeTag("WebStore");

    /** Anchor for the Web "Technical Support" menu item. */
    public static final MLMenuMergeTag SUPPORT = new MLMenuMergeTag("Suppport");

    /** Anchor for the Help "Full Help..." menu item. */
    public static final MLMenuMergeTag FULL_HELP = new MLMenuMergeTag("FullHelp");
    
    /** Anchor for the Help "MATLAB Help..." menu item. */
    public static final MLMenuMergeTag MATLAB_HELP = new MLMenuMergeTag("MatlabHelp");
    
    /** Anchor for the Help "Desktop Help..." menu item. */
    public static final MLMenuMergeTag DESKTOP_HELP = new MLMenuMergeTag("DesktopHelp");

    /** Anchor for the Help "Context Sensitive Help" menu item. */
    public static final MLMenuMergeTag COMPONENT_HELP = new MLMenuMergeTag("ComponentHelp");

    /** Anchor for the Help "Demos..." menu item. */
    public static final MLMenuMergeTag DEMOS = new MLMenuMergeTag("Demos");
    
    /** Anchor for the Help "About MATLAB..." menu item. */
    public static final MLMenuMergeTag ABOUT_MATLAB = new MLMenuMergeTag("AboutMatlab");

    /** Anchors for the project explorer's actions. */
    public static final MLMenuMergeTag OPEN_PROJECT = new MLMenuMergeTag("OpenProject");
    public static final MLMenuMergeTag ADDNEWMFILE_PROJECT = new MLMenuMergeTag("AddNewMFileProject");
    public static final MLMenuMergeTag ADDNEWMODEL_PROJECT = new MLMenuMergeTag("AddNewModelProject");
    public static final MLMenuMergeTag FIND_IN_PROJECT = new MLMenuMergeTag("FindProject");
    public static final MLMenuMergeTag RUN_PROJECT_MAIN = new MLMenuMergeTag("RunProjectMainFile");
    public static final MLMenuMergeTag PROJECT_SETTINGS = new MLMenuMergeTag("ProjectSettings");
}
