// Stand-in for the maker's widgets library: a named section of a context menu, shown between
// separators, or as a submenu of its parent section when submenus are allowed.
package com.mathworks.widgets;

public class DynamicMenuSection {
    private final String fName;
    private final DynamicMenuSection fParent;
    private final boolean fSubMenuAllowed;

    public DynamicMenuSection(String name) {
        this(name, null, false, false);
    }

    public DynamicMenuSection(String name, DynamicMenuSection parent, boolean subMenuAllowed, boolean separated) {
        fName = name;
        fParent = parent;
        fSubMenuAllowed = subMenuAllowed;
    }

    public String getName() {
        return fName;
    }

    public DynamicMenuSection getParent() {
        return fParent;
    }

    public boolean isSubMenuAllowed() {
        return fSubMenuAllowed;
    }
}
