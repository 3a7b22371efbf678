/*
 * Defines the contract for editor actions: integer codes that name each kind of action, a shared
 * resource bundle, and methods to add and remove observers. The codes are passed as literals to
 * GenericAction in the action factory, so they act as identifiers that must stay unique and must
 * not be renumbered without updating the callers. Fields of an interface are implicitly public,
 * static and final, so all of these are compile-time constants except sRes, which is set once when
 * the interface is initialized.
 */
package com.mathworks.mde.editor;

import java.util.Observer;
import java.util.ResourceBundle;

interface EditorAction {
    /**
     * The codes are sparse, with unused values such as 3 and 5 to 12; only uniqueness and
     * agreement with callers matter.
     */
    final static int OPEN = 1;
    final static int SAVE_ALL = 2;
    final static int SHOW_PREFS = 4;
    final static int SAVE = 13;
    final static int SAVE_AS = 14;
    final static int FIND = 17;
    final static int FIND_AGAIN = 18;
    final static int FIND_SEL = 19;
    final static int FIND_AGAIN_BACK = 20;
    final static int FIND_SEL_BACK = 21;
    final static int GOTO = 22;
    final static int COMMENT = 23;
    final static int UNCOMMENT = 24;
    final static int EVAL_SEL = 27;
    final static int OPEN_SEL = 28;
    final static int PRINT_SEL = 29;
    final static int HELP_SEL = 30;
    final static int MERGE_COMMENTS = 31;
    final static int FUNCTION_MENU = 37;
    final static int TOGGLE_BOOKMARK = 38;
    final static int NEXT_BOOKMARK = 39;
    final static int PREV_BOOKMARK = 40;
    final static int GO_UNTIL = 43;
    final static int TOGGLE_BREAKPOINT = 44;
    final static int PRINT = 45;
    final static int PAGE_SETUP = 46;
    final static int GO = 47;
    final static int CODEPAD_MODE = 49;
    final static int CODEPAD_EVAL_CELL = 50;
    final static int CODEPAD_PUBLISH_XML = 51;
    final static int CODEPAD_PUBLISH_HTML = 52;
    final static int CODEPAD_PUBLISH_WORD = 53;
    final static int CODEPAD_PUBLISH_PPT = 54;
    final static int CODEPAD_EVAL_CELL_ADVANCE = 55;
    final static int CODEPAD_EVAL_FILE = 56;
    final static int CODEPAD_NEXT_CELL = 57;
    final static int CODEPAD_PREV_CELL = 58;
    final static int CODEPAD_PLUS = 59;
    final static int CODEPAD_MINUS = 60;
    final static int CODEPAD_MULTIPLY = 61;
    final static int CODEPAD_DIVIDE = 62;
    final static int CODEPAD_INCREASE_ADD = 63;
    final static int CODEPAD_DECREASE_ADD = 64;
    final static int CODEPAD_INCREASE_MULT = 65;
    final static int CODEPAD_DECREASE_MULT = 66;
    final static int CODEPAD_ADD_DIVIDER = 67;
    final static int CODEPAD_CREATE_CELL = 68;
    final static int CODEPAD_CELL_TITLES = 69;
    final static int CODEPAD_PUBLISH_DEFAULT = 70;
    final static int MLINT = 71;
    final static int PROFILER = 72;
    final static int ENABLE_BREAKPOINT = 73;
    final static int CONDITION_BREAKPOINT = 74;
    final static int DEPENDENCY = 75;
    final static int CODEPAD_SECTION_TITLE = 76;
    final static int CODEPAD_DESCRIPTIVE_TEXT = 77;
    final static int CODEPAD_BOLD_TEXT = 78;
    final static int CODEPAD_MONO_TEXT = 79;
    final static int CODEPAD_BULLET_LIST = 80;
    final static int CODEPAD_PREFORMATTED = 81;
    final static int CODEPAD_TEX_EQUATION = 82;
    final static int CODEPAD_PUBLISH_LATEX = 83;
    
    /**
     * Shared by implementations. It is read from EditorApplication when this interface is first
     * initialized and is never reassigned.
     */
    static final ResourceBundle sRes = EditorApplication.getSRes();
    
    /**
     * Implementations keep their own observer list; removeAllObservers empties it completely.
     */
    void addObserver(Observer o);

    void removeObserver(Observer o);
    
    void removeAllObservers();
}
