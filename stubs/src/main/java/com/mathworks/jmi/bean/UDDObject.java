// Stand-in for the engine's handle to one of its objects (a data set, a fit, an exclusion rule or the list
// that holds them): named properties that can be read and set, and a place among the children of a parent
// (firstDown gives the first child, right the next sibling).
package com.mathworks.jmi.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UDDObject {
    private final Map<String, Object> fProperties = Collections.synchronizedMap(new HashMap<String, Object>());
    private UDDObject fFirstChild;
    private UDDObject fLastChild;
    private UDDObject fRight;

    public Object getPropertyValue(String property) {
        return fProperties.get(property);
    }

    public void setPropertyValue(String property, Object value) {
        fProperties.put(property, value);
    }

    public Object firstDown() {
        return fFirstChild;
    }

    public Object right() {
        return fRight;
    }

    /** Appends child as the last child of this object. */
    public synchronized void addChild(UDDObject child) {
        if (fFirstChild == null) fFirstChild = child;
        else fLastChild.fRight = child;
        fLastChild = child;
    }
}
