// Stand-in for the maker's utility library: a box holding one value.
package com.mathworks.util;

public class Holder<T> {
    private volatile T fValue;

    public Holder() {
    }

    public Holder(T value) {
        fValue = value;
    }

    public T get() {
        return fValue;
    }

    public void set(T value) {
        fValue = value;
    }
}
