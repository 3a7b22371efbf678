// Stand-in for the maker's bean library EnumPair: one choice of an enumerated property, its label and value.
package com.mathworks.beans;

public class EnumPair {
    private final String fName;
    private final int fValue;

    public EnumPair(String name, int value) {
        fName = name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public Object getObjectValue() {
        return Integer.valueOf(fValue);
    }
}
