/*
 * Builds a JDOM element tree through the XmlWriter interface. Each writer holds one element and
 * the writer of its parent, and createElement makes a child writer that is already attached, so
 * all writers of one tree share it. getXML climbs to the root, puts the root element into a
 * temporary document, pretty-prints it, and then takes the element out again, so the tree can
 * still be written to and printed again.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlWriter;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The tool's XML writer: an element of a JDOM tree, which joins its parent when it is made.
 */
final class XmlWriterImpl implements XmlWriter {
    private final XmlWriterImpl fParent;
    private final Element fElement;

    /**
     * A null prefix makes an element outside any namespace.
     */
    XmlWriterImpl(XmlWriterImpl parent, String name, String prefix, String namespaceUri) {
        fParent = parent;
        fElement = prefix == null ? new Element(name) : new Element(name, prefix, namespaceUri);
        if (parent != null) {
            // Attaching at construction keeps children in the order they were created and needs no
            // separate add step.
            parent.fElement.addContent(fElement);
        }
    }

    public XmlWriter writeText(Object text) {
        // Null text adds nothing, so the element stays empty instead of holding "null".
        if (text != null) {
            fElement.addContent(text.toString());
        }
        return this;
    }

    public XmlWriter writeText(String childName, Object... values) {
        for (Object value : values) {
            createElement(childName).writeText(value);
        }
        return this;
    }

    public XmlWriter writeAttribute(String name, Object value) {
        // Unlike writeText, a null value is written as the text "null".
        fElement.setAttribute(name, String.valueOf(value));
        return this;
    }

    public XmlWriter createElement(String name) {
        return new XmlWriterImpl(this, name, null, null);
    }

    public XmlWriter createElement(String name, String prefix, String namespaceUri) {
        return new XmlWriterImpl(this, name, prefix, namespaceUri);
    }

    public XmlWriter writeXML(String xml) {
        try {
            // The fragment's root is detached from its parsed document before it is added, because
            // JDOM refuses to add an element that still has a parent.
            fElement.addContent(new SAXBuilder().build(new StringReader(xml)).detachRootElement());
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException("Invalid XML: " + xml, e);
        }
        return this;
    }

    public synchronized String getXML() {
        XmlWriterImpl root = this;
        // Whatever writer is asked, the output covers the whole tree from its root.
        while (root.fParent != null) {
            root = root.fParent;
        }
        final Document document = new Document(root.fElement);
        try {
            return new XMLOutputter(Format.getPrettyFormat()).outputString(document);
        } finally {
            // Taking the root out again, even when output fails, lets the next call put it into a
            // new document.
            document.removeContent();
        }
    }
}
