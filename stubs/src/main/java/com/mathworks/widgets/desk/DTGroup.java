// Stand-in for the maker's later desktop framework: a document group of its desktop, and the group class that
// made it (getGroupBase).
package com.mathworks.widgets.desk;

public interface DTGroup extends DTOccupant {
    boolean isDockable();

    Object getGroupBase();
}
