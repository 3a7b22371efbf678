// Stand-in for the maker's utility IntHashtable: a hash table keyed by int.
package com.mathworks.util;

import java.util.HashMap;
import java.util.Map;

public class IntHashtable {
    private final Map<Integer, Object> fMap;

    public IntHashtable(int capacity) {
        fMap = new HashMap<Integer, Object>(capacity);
    }

    public Object get(int key) {
        return fMap.get(key);
    }

    public Object put(int key, Object value) {
        return fMap.put(key, value);
    }

    public void clear() {
        fMap.clear();
    }
}
