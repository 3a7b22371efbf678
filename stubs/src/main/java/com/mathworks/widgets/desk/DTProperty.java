// Stand-in for the maker's later desktop framework: a property that a client gives the desktop it is in.
package com.mathworks.widgets.desk;

public class DTProperty {
    public static final DTProperty ON_TOP_EVEN_IF_MAC = new DTProperty("OnTopEvenIfMac");

    private final String fName;

    protected DTProperty(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }
}
