// Stand-in for the maker's Swing extension SimpleNodeList: a list of SimpleElements.
package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.List;

public class SimpleNodeList {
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
}
