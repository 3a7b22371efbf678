// Stand-in for the maker's services library PrefEvent: a preference changed.
package com.mathworks.services;

public class PrefEvent extends java.util.EventObject {
    private final String fKey;

    public PrefEvent(String key) {
        this(key, key);
    }

    public PrefEvent(Object source, String key) {
        super(source);
        fKey = key;
    }

    public String getPrefKey() {
        return fKey;
    }
}
