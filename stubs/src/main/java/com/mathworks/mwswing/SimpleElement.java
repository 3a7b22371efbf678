// Stand-in for the maker's Swing extension SimpleElement: an element of a parsed XML tree, with its
// tag name, attributes, text and child elements.
package com.mathworks.mwswing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleElement {
    private final String fTagName;
    private final Map<String, String> fAttributes = new LinkedHashMap<String, String>();
    private final List<SimpleElement> fChildren = new ArrayList<SimpleElement>();
    private String fText = "";

    public SimpleElement(String tagName) {
        fTagName = tagName;
    }

    public String getTagName() {
        return fTagName;
    }

    public String getAttribute(String name) {
        return fAttributes.get(name);
    }

    public void setAttribute(String name, String value) {
        fAttributes.put(name, value);
    }

    public String getText() {
        return fText;
    }

    public void setText(String text) {
        fText = text;
    }

    public void addChildElement(SimpleElement child) {
        fChildren.add(child);
    }

    public SimpleNodeList getChildElements() {
        return new SimpleNodeList(fChildren);
    }

    /** The elements below this one with the tag name, in document order. */
    public SimpleNodeList getElementsByTagName(String name) {
        List<SimpleElement> found = new ArrayList<SimpleElement>();
        collect(name, found);
        return new SimpleNodeList(found);
    }

    private void collect(String name, List<SimpleElement> found) {
        for (SimpleElement child : fChildren) {
            if (child.fTagName.equals(name)) {
                found.add(child);
            }
            child.collect(name, found);
        }
    }
}
