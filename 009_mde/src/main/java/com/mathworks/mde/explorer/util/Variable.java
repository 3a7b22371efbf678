/*
 * Immutable holder for a variable's name, type and simple value as three strings, constructed only
 * from within this package.
 */
package com.mathworks.mde.explorer.util;

/**
 * A name-type-simple-value triple for a MATLAB variable.
 */
public final class Variable
{
    private final String fName;
    private final String fSimpleValue;
    private final String fType;
    
    /**
     * Arguments come in name, type, value order, which differs from the field order.
     */
    Variable(final String argName, 
             final String argType, 
             final String argValue) {
        fName = argName;
        fType = argType;
        fSimpleValue = argValue;
    }
    
    public String getName() {
        return fName;
    }
    
    public String getType() {
        return fType;
    }
    
    public String getSimpleValue() {
        return fSimpleValue;
    }
}
