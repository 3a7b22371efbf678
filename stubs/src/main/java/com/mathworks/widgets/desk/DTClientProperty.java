// Stand-in for the maker's later desktop framework: the properties a torn-off client is asked for when the
// desktop shows it anchored (where, at what bounds, and the menu of its title bar).
package com.mathworks.widgets.desk;

public class DTClientProperty extends DTProperty {
    public static final DTClientProperty TEAR_OFF_ANCHOR_LOCATION = new DTClientProperty("TearOffAnchorLocation");
    public static final DTClientProperty TEAR_OFF_ANCHORED_BOUNDS = new DTClientProperty("TearOffAnchoredBounds");
    public static final DTClientProperty CONTEXT_MENU = new DTClientProperty("ContextMenu");

    private DTClientProperty(String name) {
        super(name);
    }
}
