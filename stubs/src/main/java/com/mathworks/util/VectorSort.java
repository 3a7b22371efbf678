// Stand-in for the maker's utility VectorSort: sorts a Vector in place by the order its subclass gives.
package com.mathworks.util;

import java.util.Collections;
import java.util.Vector;

public abstract class VectorSort {
    /** Negative, zero or positive as the first object comes before, with or after the second. */
    protected abstract int compare(Object o1, Object o2);

    public void sort(Vector v) {
        Collections.sort((Vector<Object>) v, this::compare);
    }
}
