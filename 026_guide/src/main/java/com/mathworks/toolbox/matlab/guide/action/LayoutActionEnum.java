package com.mathworks.toolbox.matlab.guide.action;

/**
 * The various actions that can be performed on the LayoutEditor.
 * 
 */
public enum LayoutActionEnum {

    // File menu actions
    NEW(true), OPEN(true), CLOSE(true), SAVE(false), SAVE_AS(true), GUI_EXPORT(false), PREFERENCES(true), PRINT(true),

    // Edit menu actions
    UNDO(false), REDO(false), CUT(false), COPY(false), PASTE(false), CLEAR(false), SELECT_ALL(true), DUPLICATE(false),

    // View menu actions
    PROPERTY_INSPECTOR(true), OBJECT_BROWSER(true), MFILE_EDITOR(false), SHOW_TOOLBAR(true), SHOW_STATUSBAR(true),

    // Layout menu actions
    SNAP_TO_GRID(true), MOVE_TO_FRONT(false), MOVE_TO_BACK(false), MOVE_FORWARD(false), MOVE_BACKWARD(false),

    // Tools menu actions
    RUN(true), ALIGN_OBJECTS(true), GRID_RULERS(true), MENU_EDITOR(false), TAB_ORDER(false), APP_OPTIONS(true), EDIT_PROPERTIES(
            false),

    // Help menu actions
    HELP(true), HELP_GUIS(true),

    // Non-Menu actions
    CALLBACK_CMDS(true), CONTENT_CHANGED(true);

    // The default enabled state of the action
    private boolean fDefaultEnabledState;

    /**
     * Constructs an enum instance with a default enabled state.
     */
    private LayoutActionEnum(boolean initialState) {
        // LayoutActionManager keys each action by this constant's ordinal. Reordering or inserting
        // constants changes the IDs that getAction(int) answers to. Ordinals must also stay below
        // LayoutActionManager.FIRST_REGISTERED_TOOL so they cannot collide with tool IDs.
        fDefaultEnabledState = initialState;
    }

    /**
     * @return The default enabled state of the action
     */
    public boolean getDefaultEnabledState() {
        // LayoutActionManager applies this value through setEnabled when it creates each standard
        // action.
        return fDefaultEnabledState;
    }

}
