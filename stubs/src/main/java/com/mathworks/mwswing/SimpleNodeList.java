// Stand-in for the maker's Swing extension SimpleNodeList: a list of SimpleElements, read by index or in order.
package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SimpleNodeList implements Iterable<SimpleElement> {
    private final List<SimpleElement> fElements;

    public SimpleNodeList(List<SimpleElement> elements) {
        fElements = new ArrayList<SimpleElement>(elements);
    }

    public int getLength() {
        return fElements.size();
    }

    public Object item(int index) {
        return fElements.get(index);
    }

    public Object get(int index) {
        return fElements.get(index);
    }

    public Iterator<SimpleElement> iterator() {
        return fElements.iterator();
    }
}
