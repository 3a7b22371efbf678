// Stand-in for the docking desktop's client property keys: the keys a client sets with putClientProperty and the
// names of the property changes the desktop fires for a client.
package com.mathworks.mwswing.desk;

public enum DTClientProperty {
    CONTEXT_MENU, DEBUGGER_TO_FRONT, DONT_REOPEN, GUEST, MENU_BAR, PERMIT_CLOSE_UPON_LAYOUT,
    TEAR_OFF_ANCHORED_BOUNDS, TEAR_OFF_ANCHOR_LOCATION, TITLE, TOOL_BAR, VETO_CLOSE
}
