// Stand-in for the activation web service's generated bean MWAMachineAttribute: one host id.
package com.mathworks.mlwebservices.mwaws;

public class MWAMachineAttribute {
    private final int fId;
    private final String fValue;

    public MWAMachineAttribute(int id, String value) {
        fId = id;
        fValue = value;
    }

    public int getId() {
        return fId;
    }

    public String getValue() {
        return fValue;
    }
}
