// Stand-in for the maker's file-browser API: which selections an action's code takes.
package com.mathworks.matlab.api.explorer;

public enum SelectionMode {
    /** One or more entries that the user selected. */
    EXPLICIT_MULTIPLE_SELECTION
}
