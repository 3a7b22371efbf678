package com.mathworks.toolbox.simulink.databrowser.util;

/**
 * A numeric array of the workspace as the engine hands it to the property editor: a bean whose one
 * property is the array's value.
 */
public class MXArrayWrapper {
    private Object fValue;

    public MXArrayWrapper(Object value) {
        fValue = value;
    }

    public Object getValue() {
        return fValue;
    }

    public void setValue(Object value) {
        fValue = value;
    }
}
