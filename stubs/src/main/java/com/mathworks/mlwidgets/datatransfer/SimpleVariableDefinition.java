// Stand-in for the maker's desktop widget library SimpleVariableDefinition: a dragged workspace variable,
// given by the text that names it in a command.
package com.mathworks.mlwidgets.datatransfer;

public class SimpleVariableDefinition {
    private final String fLiteral;

    public SimpleVariableDefinition(String literal) {
        fLiteral = literal;
    }

    public String getLiteral() {
        return fLiteral;
    }

    /** The variable's name: the text that names it. */
    public String getVariable() {
        return fLiteral;
    }
}
