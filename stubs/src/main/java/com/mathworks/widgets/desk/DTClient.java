// Stand-in for the maker's later desktop framework: a client of its desktop: its component, whether it is a single
// tool that docks, and the document group it belongs to, if any.
package com.mathworks.widgets.desk;

import java.awt.Component;

public interface DTClient extends DTOccupant {
    Component getComponent();

    boolean isSingleton();

    boolean isDockable();

    DTGroup getGroup();

    String getGroupName();
}
