// Stand-in for the maker's deployment-tool API: read access to an element of an XML document.
// A child or sibling that is not there is an absent reader (isPresent() false), not null.
package com.mathworks.matlab.api.deploytool;

import java.util.Map;

public interface XmlReader {
    String readText();

    String readText(String childName);

    String[] readTextList(String childName);

    String readAttribute(String name);

    Map<String, String> readAttributes();

    /** Calls the looper for each child with one of the names (any child when none is given). */
    void loop(XmlLooper looper, String... childNames);

    XmlReader getChild(String... names);

    XmlReader getParent();

    XmlReader next();

    boolean isPresent();

    String getCurrentElementName();

    XmlReader getCurrentSubtree();

    String getXML();
}
