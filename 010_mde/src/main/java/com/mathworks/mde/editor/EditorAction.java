/*
 * Declares the integer command identifiers for editor actions, two shared resource bundles, and
 * the observer registration methods that implementations provide. The identifiers are not
 * contiguous: values such as 5 through 12, 25, 26 and 32 through 36 are absent. New values must
 * therefore be checked against the whole list to stay unique.
 */
package com.mathworks.mde.editor;

import java.util.Observer;
import java.util.ResourceBundle;

interface EditorAction {
    /**
     * Interface constants are implicitly public static final, so implementing classes use them
     * unqualified.
     */
    static final int OPEN             = 1;
    static final int SAVE_ALL         = 2;
    static final int NEW              = 3;
    static final int SHOW_PREFS       = 4;
    static final int SAVE             = 13;
    static final int SAVE_AS          = 14;
    static final int FIND_FILES       = 16;
    static final int FIND             = 17;
    static final int FIND_AGAIN       = 18;
    static final int FIND_SEL         = 19;
    static final int FIND_AGAIN_BACK  = 20;
    static final int FIND_SEL_BACK    = 21;
    static final int GOTO             = 22;
    static final int COMMENT          = 23;
    static final int UNCOMMENT        = 24;

    static final int EVAL_SEL         = 27;
    static final int OPEN_SEL         = 28;
    static final int PRINT_SEL        = 29;
    static final int HELP_SEL         = 30;
    static final int MERGE_COMMENTS   = 31;

    static final int FUNCTION_MENU    = 37;
    static final int TOGGLE_BOOKMARK  = 38;
    static final int NEXT_BOOKMARK    = 39;
    static final int PREV_BOOKMARK    = 40;
    static final int GO_UNTIL         = 43;
    static final int TOGGLE_BREAKPOINT = 44;

    static final int PRINT            = 45;
    static final int PAGE_SETUP       = 46;
    static final int GO               = 47;

    /**
     * CODEPAD identifiers run from 49 to 70 and again from 76 to 83, with 71 to 75 between the two
     * runs.
     */
    static final int CODEPAD_MODE     = 49;
    static final int CODEPAD_EVAL_CELL = 50;
    static final int CODEPAD_PUBLISH_XML  = 51;
    static final int CODEPAD_PUBLISH_HTML = 52;
    static final int CODEPAD_PUBLISH_WORD = 53;
    static final int CODEPAD_PUBLISH_PPT = 54;
    static final int CODEPAD_EVAL_CELL_ADVANCE = 55;
    static final int CODEPAD_EVAL_FILE = 56;
    static final int CODEPAD_NEXT_CELL = 57;
    static final int CODEPAD_PREV_CELL = 58;
    static final int CODEPAD_PLUS = 59;  
    static final int CODEPAD_MINUS = 60;  
    static final int CODEPAD_MULTIPLY = 61;  
    static final int CODEPAD_DIVIDE = 62;  
    static final int CODEPAD_INCREASE_ADD = 63;  
    static final int CODEPAD_DECREASE_ADD = 64;  
    static final int CODEPAD_INCREASE_MULT= 65;  
    static final int CODEPAD_DECREASE_MULT = 66;  
    static final int CODEPAD_ADD_DIVIDER = 67;
    static final int CODEPAD_CREATE_CELL = 68;
    static final int CODEPAD_CELL_TITLES = 69;
    static final int CODEPAD_PUBLISH_DEFAULT = 70;

    static final int MLINT = 71;
    static final int PROFILER = 72;
    static final int ENABLE_BREAKPOINT = 73;
    static final int CONDITION_BREAKPOINT = 74;
    static final int DEPENDENCY = 75;
    
    static final int CODEPAD_SECTION_TITLE = 76;
    static final int CODEPAD_DESCRIPTIVE_TEXT = 77;
    static final int CODEPAD_BOLD_TEXT = 78;
    static final int CODEPAD_MONO_TEXT = 79;
    static final int CODEPAD_BULLET_LIST = 80;
    static final int CODEPAD_PREFORMATTED = 81;
    static final int CODEPAD_TEX_EQUATION = 82;
    
    static final int CODEPAD_PUBLISH_LATEX = 83;
    
    /**
     * Interface fields are set once when the interface is initialised, so sRes keeps whatever
     * EditorApplication.getSRes returned at that moment.
     */
    ResourceBundle sRes = EditorApplication.getSRes();
    /**
     * Looked up by base name for the default locale; if the bundle is missing,
     * MissingResourceException is thrown while the interface initialises.
     */
    ResourceBundle sDesktopRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    

    /**
     * removeAllObservers clears every registration at once, while removeObserver removes a single
     * observer.
     */
    void addObserver(Observer theObserver);
    void removeObserver(Observer theObserver);
    void removeAllObservers();
}
