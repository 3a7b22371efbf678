/*
 * Immutable holder for a variable's name, type and simple-value text. All three are fixed in the
 * constructor and read through getters.
 */
package com.mathworks.mde.explorer.providers;

final class Variable
{
    private final String fName;
    private final String fType;
    private final String fSimpleValue;

    Variable(String aName, String aType, String aSimpleValue)
    {
        fName = aName;
        fType = aType;
        fSimpleValue = aSimpleValue;
    }

    public String getName() {
        return fName;
    }

    public String getType() {
        return fType;
    }

    public String getSimpleValue()
    {
        return fSimpleValue;
    }
}
