// Stand-in for the engine's reference to one of its arrays (such as a callback: a command, a function
// handle or a cell array). It holds the value that the engine handed in until it is disposed.
package com.mathworks.jmi.types;

public class MLArrayRef {
    private Object value;

    public MLArrayRef(Object value) {
        this.value = value;
    }

    /** Lets the engine free the array; the reference holds nothing afterwards. */
    public void dispose() {
        value = null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
