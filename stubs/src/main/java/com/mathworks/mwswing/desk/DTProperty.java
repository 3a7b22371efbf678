// Stand-in for the maker's docking desktop framework: DTProperty, the keys of a group's or client's properties.
package com.mathworks.mwswing.desk;

public enum DTProperty {
    MENU_BAR, TOOL_BAR, TITLE, ICON
}
