// Stand-in for the maker's deployment-tool API: builds an XML element and its children.
package com.mathworks.matlab.api.deploytool;

public interface XmlWriter {
    XmlWriter writeText(Object text);

    /** Adds one child element of the given name for each value, holding the value as text. */
    XmlWriter writeText(String childName, Object... values);

    XmlWriter writeAttribute(String name, Object value);

    XmlWriter createElement(String name);

    XmlWriter createElement(String name, String prefix, String namespaceUri);

    /** Adds the element that the XML text holds as a child. */
    XmlWriter writeXML(String xml);

    /** The whole document this element belongs to. */
    String getXML();
}
