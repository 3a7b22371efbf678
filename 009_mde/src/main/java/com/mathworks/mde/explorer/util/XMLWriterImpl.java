/*
 * Builds an XML tree top-down. Each writer wraps one JDOM Element, and creating a writer with a
 * parent appends its element to the parent's element at once, so children appear in creation
 * order. Write methods return this for chaining, and createElement returns the child writer, whose
 * getParent leads back up. getXML serializes from the topmost writer of the chain, and
 * saveDocument writes that text to a file.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.api.explorer.XMLWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <CODE>XMLWriterImpl</CODE> is the default implementation of the {@link XMLWriter} interface.
 */
public final class XMLWriterImpl implements XMLWriter {

    private final XMLWriterImpl fParent;
    private final Element fElement;

    /**
     * A null parent starts a new root element.
     */
    public XMLWriterImpl( XMLWriterImpl parent, String elementName ) {
        fParent = parent;
        fElement = new Element(elementName);
        if( parent != null ) {
            parent.fElement.addContent(fElement);
        }
    }

    /**
     * Wraps an existing element with no parent writer, so getRoot stops here and getXML prints
     * only this subtree.
     */
    private XMLWriterImpl( Element elem ) {
        fElement = elem;
        fParent = null;
    }

    /**
     * @see XMLWriter#writeText(Object)
     */
    public XMLWriterImpl writeText( Object text ) {
        if( text != null ) {
            // Null is ignored; repeated calls add further text to the same element.
            fElement.addContent(text.toString());
        }
        return this;
    }

    /**
     * @see XMLWriter#writeText(java.lang.String, Object...)
     */
    public XMLWriterImpl writeText( String elementName, Object... texts ) {
        // One child per value: writeText("x", 1, null) adds <x>1</x> and an empty <x/>.
        for( Object text : texts ) {
            final Element elem = new Element(elementName);
            if( text != null ) {
                elem.addContent(text.toString());
            }
            fElement.addContent(elem);
        }
        return this;
    }

    /**
     * @see XMLWriter#createElement(java.lang.String)
     */
    public XMLWriterImpl createElement( String childName ) {
        return new XMLWriterImpl(this, childName);
    }

    /**
     * @see XMLWriter#writeAttribute(java.lang.String, Object)
     */
    public XMLWriterImpl writeAttribute( String name, Object value ) {
        // value must be non-null, since toString is called on it.
        fElement.setAttribute(name, value.toString());
        return this;
    }

    /**
     * @see XMLWriter#getParent()
     */
    public XMLWriterImpl getParent() {
        return fParent;
    }

    /**
     * @see XMLWriter#getXML()
     */
    public synchronized String getXML() {
        final StringWriter stringWriter = new StringWriter();
        final Element rootElement = getRoot().fElement;
        final Document doc = new Document(
                rootElement.getParent() == null ? rootElement : (Element) rootElement.clone());
        final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        try {
            outputter.output(doc, stringWriter);
        }
        catch( IOException ioError ) {
            throw new IllegalStateException(ioError);
        }
        // Detaches the root from the temporary Document, so it has no parent again and later calls
        // can reuse it without copying.
        doc.removeContent();
        return stringWriter.toString();
    }

    /**
     * @see XMLWriter#saveDocument(java.io.File)
     */
    public void saveDocument( File target ) throws IOException {
        final String xml = getXML();
        // PrintWriter swallows IO errors; checkError after close turns any of them into an
        // IOException.
        final PrintWriter printer = new PrintWriter(new FileWriter(target));
        printer.print(xml);
        printer.close();
        if( printer.checkError() ) {
            throw new IOException("Could not write " + target);
        }
    }

    /**
     * @see XMLWriter#getSubtree()
     */
    public XMLWriterImpl getSubtree() {
        return new XMLWriterImpl(fElement);
    }

    private XMLWriterImpl getRoot() {
        XMLWriterImpl curr = this;
        while( curr.getParent() != null ) {
            curr = curr.fParent;
        }
        return curr;
    }
}
