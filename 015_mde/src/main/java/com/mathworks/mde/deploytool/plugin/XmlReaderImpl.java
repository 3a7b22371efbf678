/*
 * Adapts the explorer's XML reader to the tool's XmlReader interface. Each method forwards to the
 * wrapped reader, and each reader it returns is wrapped again, so callers only ever see the tool's
 * type. The string and file constructors turn a SAX parse failure into an IOException, which keeps
 * the SAX exception as its cause.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlLooper;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.explorer.util.XMLReaderImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jdom.Element;
import org.xml.sax.SAXException;

/**
 * The tool's XML reader: the explorer's reader of an XML element, seen through the deployment
 * tool's reader interface.
 */
final class XmlReaderImpl implements XmlReader {
    private final XMLReaderImpl fReader;

    XmlReaderImpl(String xml) throws IOException {
        try {
            fReader = new XMLReaderImpl(xml);
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    XmlReaderImpl(File file) throws IOException {
        try {
            fReader = new XMLReaderImpl(file);
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    /**
     * A reader of the element under the parent; a null element gives an absent reader.
     */
    XmlReaderImpl(XmlReaderImpl parent, Element element) {
        // The child reader is made from the parent's wrapped reader, so it can reach back to that
        // parent.
        this(new XMLReaderImpl(parent.fReader, element));
    }

    private XmlReaderImpl(XMLReaderImpl reader) {
        fReader = reader;
    }

    /**
     * A null from the wrapped reader stays null instead of becoming a wrapper, so getChild,
     * getParent, next and getCurrentSubtree return null wherever the wrapped reader does.
     */
    private static XmlReaderImpl wrap(XMLReaderImpl reader) {
        return reader == null ? null : new XmlReaderImpl(reader);
    }

    public String readText() {
        return fReader.readText();
    }

    public String readText(String childName) {
        return fReader.readText(childName);
    }

    public String[] readTextList(String childName) {
        return fReader.readTextList(childName);
    }

    public String readAttribute(String name) {
        return fReader.readAttribute(name);
    }

    public Map<String, String> readAttributes() {
        return fReader.readAttributes();
    }

    public void loop(final XmlLooper looper, String... childNames) {
        // Each child the wrapped reader visits among the given names is cast back to the
        // explorer's reader type and wrapped before the looper sees it, so the looper's code works
        // on XmlReader alone.
        fReader.loop(child -> looper.iterate(wrap((XMLReaderImpl) child)), childNames);
    }

    public XmlReader getChild(String... names) {
        return wrap(fReader.getChild(names));
    }

    public XmlReader getParent() {
        return wrap(fReader.getParent());
    }

    public XmlReader next() {
        return wrap(fReader.next());
    }

    public boolean isPresent() {
        return fReader.isPresent();
    }

    public String getCurrentElementName() {
        return fReader.getCurrentElementName();
    }

    public XmlReader getCurrentSubtree() {
        return wrap(fReader.getCurrentSubtree());
    }

    public String getXML() {
        return fReader.getXML();
    }
}
