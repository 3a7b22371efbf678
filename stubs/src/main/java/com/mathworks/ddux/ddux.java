// Stand-in for the maker's usage-logging service (not rebuilt; it accepts nothing): the kinds of UI element and of
// event that a logged UI event names.
package com.mathworks.ddux;

public class ddux {
    public enum ElementType {
        BUTTON, TOGGLE_BUTTON, MENU_ITEM, CHECK_BOX, COMBO_BOX, TAB, WINDOW
    }

    public enum EventType {
        PRESS, CLICK, MENU_OPENING, LOCATION_CHANGE, STATE_CHANGE
    }
}
