// Stand-in for the maker's widgets data transfer: a workspace variable named in a transfer.
package com.mathworks.widgets.datatransfer;

public class SimpleVariableDefinition {
    private final String fVariable;

    public SimpleVariableDefinition(String variable) {
        fVariable = variable;
    }

    public String getVariable() {
        return fVariable;
    }
}
