/*
 * Defines the fixed set of tag objects that desktop menus and menu items carry, so that menus can
 * be merged, removed or replaced by tag. Each constant wraps one string that is passed to the
 * DTMenuMergeTag constructor, and the private constructor keeps the set closed to these constants.
 * Tags are matched by object identity: MLMultipleClientFrame compares a DTMenuOmission's tag to
 * DEBUG with ==, so code must pass these shared constants around.
 */
package com.mathworks.mde.desk;

import com.mathworks.mwswing.desk.DTMenuMergeTag;

/**
 * Menu tags used for Desktop menu item management.
 * Tags identify menu items when menus are merged, removed or replaced.
 */
public class MLMenuMergeTag extends DTMenuMergeTag {
    /**
     * Private, so no code outside this class can create tags of this type. The string goes to the
     * superclass unchanged, and nothing here rejects two constants that share a string.
     */
    private MLMenuMergeTag(String s) {
        super(s);
    }

    /*
     * Menu tags used on "File" menu
     */
    public static final MLMenuMergeTag NEW_MFILE =
        new MLMenuMergeTag("NewMFile");
    /**
     * NEW_PROJECT and OPEN_PROJECT sit with the File menu tags, apart from the Project menu group
     * further down, so a change to project entries may need to look in both places.
     */
    public static final MLMenuMergeTag NEW_PROJECT =
        new MLMenuMergeTag("NewProject");
    public static final MLMenuMergeTag NEW_FIGURE =
        new MLMenuMergeTag("NewFigure");
    public static final MLMenuMergeTag NEW_VARIABLE =
        new MLMenuMergeTag("NewVariable");
    public static final MLMenuMergeTag NEW_MODEL =
        new MLMenuMergeTag("NewModel");
     public static final MLMenuMergeTag NEW_GUI =
        new MLMenuMergeTag("NewGUI");
    public static final MLMenuMergeTag IMPORT =
        new MLMenuMergeTag("Import");
    public static final MLMenuMergeTag SAVE_WORKSPACE =
        new MLMenuMergeTag("SaveWorkspace");
    public static final MLMenuMergeTag SET_PATH =
        new MLMenuMergeTag("SetPath");
    public static final MLMenuMergeTag PREFERENCES =
        new MLMenuMergeTag("Preferences");
    public static final MLMenuMergeTag OPEN_PROJECT =
        new MLMenuMergeTag("OpenProject");

    /*
     * Menu tags used on "Edit" menu
     */
    public static final MLMenuMergeTag PASTE_SPECIAL =
        new MLMenuMergeTag("PasteSpecial");
    /**
     * Several fields carry a string that differs from the field name, such as FIND_FILES with
     * "FindInFiles". The superclass receives the string, not the field name.
     */
    public static final MLMenuMergeTag FIND = new MLMenuMergeTag("Find");
    public static final MLMenuMergeTag FIND_FILES =
        new MLMenuMergeTag("FindInFiles");
    public static final MLMenuMergeTag CLEAR_COMMAND = 
        new MLMenuMergeTag("ClearCommand");
    public static final MLMenuMergeTag CLEAR_HISTORY = 
        new MLMenuMergeTag("ClearHistory");
    public static final MLMenuMergeTag CLEAR_WORKSPACE = 
        new MLMenuMergeTag("ClearWorkspace");
   
    /*
     * Menu tags used on "Debug" menu
     */

    public static final MLMenuMergeTag DEBUG =
        new MLMenuMergeTag("Debug");
    /**
     * DEBUG above tags the Debug menu as a whole: MLMultipleClientFrame adds no debug menu when
     * the group menu bar holds a DTMenuOmission tagged DEBUG. This tag and the ones after it label
     * items inside that menu.
     */
    public static final MLMenuMergeTag ENABLE_GRAPHICAL_DEBUG =
        new MLMenuMergeTag("GraphicalDebug");
    public static final MLMenuMergeTag STEP =
        new MLMenuMergeTag("Step");
    public static final MLMenuMergeTag STEP_IN =
        new MLMenuMergeTag("StepIn");
    public static final MLMenuMergeTag STEP_OUT=
        new MLMenuMergeTag("StepOut");
    public static final MLMenuMergeTag CONTINUE =
        new MLMenuMergeTag("Continue");
    public static final MLMenuMergeTag SHOW_EXECUTION_POINT =
        new MLMenuMergeTag("ShowExecutionPoint");
    public static final MLMenuMergeTag CLEAR_BREAKPOINTS =
        new MLMenuMergeTag("ClearBreakpoints");
    public static final MLMenuMergeTag SET_ERROR_BREAKPOINTS =
        new MLMenuMergeTag("SetErrorBreakpoints");
    public static final MLMenuMergeTag EXIT_DEBUG =
        new MLMenuMergeTag("ExitDebug");
  
    /*
     * Menu tags used on "Help" menu
     */
    public static final MLMenuMergeTag WEB_SITE =
        new MLMenuMergeTag("WebSite");
    public static final MLMenuMergeTag NEWSLETTERS =
        new MLMenuMergeTag("Newsletters");
    public static final MLMenuMergeTag MATLAB_CENTRAL =
        new MLMenuMergeTag("MatlabCentral");
    public static final MLMenuMergeTag FILE_EXCHANGE =
        new MLMenuMergeTag("FileExchange");
    public static final MLMenuMergeTag NEWS_GROUPS =
        new MLMenuMergeTag("NewsGroups");
    public static final MLMenuMergeTag PRODUCTS =
        new MLMenuMergeTag("Products");
    public static final MLMenuMergeTag ACCOUNT =
        new MLMenuMergeTag("Account");
    public static final MLMenuMergeTag STUDENT_FAQ =
        new MLMenuMergeTag("StudentFAQ");
    public static final MLMenuMergeTag STUDENT_CENTER =
        new MLMenuMergeTag("StudentCenter");
    public static final MLMenuMergeTag WEB_STORE =
        new MLMenuMergeTag("WebStore");
    public static final MLMenuMergeTag SUPPORT =
        new MLMenuMergeTag("Suppport");
    public static final MLMenuMergeTag TRAINING =
        new MLMenuMergeTag("Training");
    public static final MLMenuMergeTag PRODUCT_HELP =
        new MLMenuMergeTag("ProductHelp");
    public static final MLMenuMergeTag FUNCTION_BROWSER =
        new MLMenuMergeTag("FunctionBrowser");
    public static final MLMenuMergeTag DESKTOP_HELP =
        new MLMenuMergeTag("DesktopHelp");
    public static final MLMenuMergeTag COMPONENT_HELP =
        new MLMenuMergeTag("ComponentHelp");
    public static final MLMenuMergeTag CHECK_UPDATES =
        new MLMenuMergeTag("CheckUpdates");
    public static final MLMenuMergeTag FILE_EXCHANGE_DESKTOP_CLIENT =
        new MLMenuMergeTag("FileExchangeDesktopClient");
    public static final MLMenuMergeTag DEMOS =
        new MLMenuMergeTag("Demos");
    public static final MLMenuMergeTag CHECK_ACTIVATION = 
        new MLMenuMergeTag("CheckActivation");
    public static final MLMenuMergeTag TERMS_OF_USE =
        new MLMenuMergeTag("TermsOfUse");
    public static final MLMenuMergeTag PATENTS =
        new MLMenuMergeTag("Patents");
    public static final MLMenuMergeTag ABOUT_MATLAB =
        new MLMenuMergeTag("AboutMatlab");
    public static final MLMenuMergeTag START_PAGE = 
       	new MLMenuMergeTag("StartPage");
    public static final MLMenuMergeTag LICENSING =
        new MLMenuMergeTag("Licensing");
    public static final MLMenuMergeTag TUTORIALS =
        new MLMenuMergeTag("Tutorials");

        
    /*
     *Menu tags used on "Project" menu
     *
     */
    public static final MLMenuMergeTag PROJECTS =
        new MLMenuMergeTag("Project");
    /**
     * PROJECTS above carries the string "Project" for the Project menu itself, and the item tags
     * follow it. FIND_IN_PROJECT uses "FindProject", which is distinct from "FindInFiles" on the
     * Edit menu.
     */
    public static final MLMenuMergeTag CLOSE_PROJECT =
        new MLMenuMergeTag("CloseProject");
    public static final MLMenuMergeTag FIND_IN_PROJECT =
        new MLMenuMergeTag("FindProject");
    public static final MLMenuMergeTag PROJECTS_ADD =
        new MLMenuMergeTag("ProjectAdd");
    public static final MLMenuMergeTag PROJECTS_REOPEN =
        new MLMenuMergeTag("ProjectReopen");
    public static final MLMenuMergeTag ADDNEWMFILE_PROJECT =
        new MLMenuMergeTag("AddNewMFileProject");
    public static final MLMenuMergeTag ADDNEWFOLDER_PROJECT =
        new MLMenuMergeTag("AddNewFolderProject");
    public static final MLMenuMergeTag ADDNEWMODEL_PROJECT =
        new MLMenuMergeTag("AddNewModelProject");
    public static final MLMenuMergeTag ADDEXISTINGFILE_PROJECT =
        new MLMenuMergeTag("AddExistingFileProject");
    /**
     * The string adds "File" to the field name, so a search by string must use
     * "RunProjectMainFile".
     */
    public static final MLMenuMergeTag RUN_PROJECT_MAIN =
        new MLMenuMergeTag("RunProjectMainFile");	 
    public static final MLMenuMergeTag PROJECT_SETTINGS =
        new MLMenuMergeTag("ProjectSettings");    
	    	
// ---end: menu tags for menu management ---
}
