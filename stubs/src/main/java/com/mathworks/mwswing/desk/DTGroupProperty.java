// Stand-in for the maker's docking desktop framework: DTGroupProperty, the keys of a group's own properties.
package com.mathworks.mwswing.desk;

public enum DTGroupProperty {
    TITLE, ICON, SMALL_ICON, MENU_BAR, TOOL_BAR
}
