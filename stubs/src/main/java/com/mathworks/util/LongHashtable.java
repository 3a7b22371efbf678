// Stand-in for the maker's utility LongHashtable: a table of values by long key.
package com.mathworks.util;

import java.util.HashMap;
import java.util.Map;

public class LongHashtable {
    private final Map<Long, Object> fTable = new HashMap<Long, Object>();

    public synchronized Object put(long key, Object value) {
        return fTable.put(key, value);
    }

    public synchronized Object get(long key) {
        return fTable.get(key);
    }

    public synchronized Object remove(long key) {
        return fTable.remove(key);
    }
}
