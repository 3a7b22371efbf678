// Stand-in for the maker's later desktop framework: what occupies its desktop (a client or a group), with its name
// and the properties it gives the desktop.
package com.mathworks.widgets.desk;

public interface DTOccupant {
    Desktop getDesktop();

    String getName();

    Object getProperty(DTProperty property);
}
