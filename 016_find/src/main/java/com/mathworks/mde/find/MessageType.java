/*
 * Names the kinds of message passed between the Java code and the web code of the Find dialog.
 * Each constant overrides toString to give a camelCase string, and that string is the form
 * MessageToUpdateUI stores as its type.
 */
package com.mathworks.mde.find;

/**
 * Enum of Find dialog message types for sending messages between Java code and the web code.
 */
enum MessageType {
    /**
     * name() still returns "SHOW_ERROR" while toString() returns "showError". As a result, valueOf
     * only accepts the constant name, not the camelCase string.
     */
    SHOW_ERROR { public String toString () { return "showError"; } },
    BEGIN_FIND { public String toString () { return "beginFind"; } },
    ADD_TO_RESULTS_TABLE { public String toString () { return "addToResultsTable"; } },
    SET_SEARCH_LABEL { public String toString () { return "setSearchLabel"; } },
    SET_RESULTS_LABEL { public String toString () { return "setResultsLabel"; } },
    FINISH_FIND { public String toString () { return "finishFind"; } },
    SET_MOUSE_CURSOR_TO_DEFAULT { public String toString () { return "setMouseCursorToDefault"; } },
    REPLACE_STOP_BUTTON_WITH_FIND_BUTTON { public String toString () { return "replaceStopButtonWithFindButton"; } },
    ADD_TO_LOOK_IN_COMBO_BOX { public String toString () { return "addToLookInComboBox"; } },
    FIND { public String toString () { return "find"; } },
    STOP { public String toString () { return "stop"; } },
    CLOSE { public String toString () { return "close"; } },
    JS_LOADED { public String toString () { return "jsLoaded"; } },
    UPDATE_LOOK_IN_EDITOR_OPTIONS { public String toString () { return "updateLookInEditorOptions"; } },
    OPEN_FILE_CHOOSER { public String toString () { return "openFileChooser"; } },
    SET_LOOK_IN_LOCATION { public String toString () { return "setLookInLocation"; } },
    OPEN_TO_LINE { public String toString () { return "openToLine"; } }
}
