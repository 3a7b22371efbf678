/*
 * Wraps a JDOM tree for read-only navigation. Each reader holds one Element, or null to stand for
 * a missing element, plus the reader it was reached from. Lookups such as readText(name) go
 * through getChild, which never returns null, so a missing child yields a reader whose reads give
 * null, 0, false or an empty map rather than throwing. getChild records the searched names and the
 * index just past the match. next() resumes from that index among the parent's children, and loop
 * and readTextList drive that chain until isPresent() turns false.
 */
package com.mathworks.mde.explorer.util;

import com.mathworks.api.explorer.XMLReader;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <CODE>XMLReaderImpl</CODE> is the default implementation of the {@link XMLReader} interface.
 */
public final class XMLReaderImpl implements XMLReader {

    /**
     * Reader this one was reached from; null for a document root or a getCurrentSubtree result.
     * next() searches among this parent's children.
     */
    private final XMLReaderImpl fParent;
    /**
     * Element read by this reader; null marks an absent element, and all reads check for it except
     * getCurrentElementName.
     */
    private final Element fElement;
    /**
     * Names passed to the getChild call that found this element, reused by next(); null means any
     * element matches.
     */
    private final String[] fSearchNames;
    /**
     * Index in the parent's child list just after this element, where next() starts searching; 0
     * when no search produced this reader.
     */
    private final int fSearchIndex;

    /**
     * Creates an <CODE>XMLReaderImpl</CODE> object representing the document in <CODE>xml</CODE>.
     * 
     * @param xml
     *            valid XML document represented as a string
     */
    public XMLReaderImpl( String xml ) throws SAXException {
        // XMLUtils.parse yields a DOM document that DOMBuilder converts to JDOM, and only its root
        // element is kept. A SAXException from malformed XML propagates, while IO and
        // parser-configuration errors become IllegalStateException.
        try {
            final DOMBuilder builder = new DOMBuilder();
            final StringReader reader = new StringReader(xml);
            fElement = builder.build(XMLUtils.parse(new InputSource(reader))).getRootElement();
            reader.close();
            fParent = null;
            fSearchNames = null;
            fSearchIndex = 0;
        }
        catch( IOException ioError ) {
            throw new IllegalStateException(ioError);
        }
        catch( ParserConfigurationException parserError ) {
            throw new IllegalStateException(parserError);
        }
    }

    /**
     * Creates an <CODE>XMLReaderImpl</CODE> object representing the document in <CODE>file</CODE>.
     * 
     * @param file
     *            valid XML document file
     * 
     * @throws IOException
     * @throws SAXParseException
     * @throws SAXException
     */
    public XMLReaderImpl( File file ) throws IOException, SAXException {
        try {
            final DOMBuilder builder = new DOMBuilder();
            final FileReader reader = new FileReader(file);
            // The finally closes the file even when parsing throws.
            try {
                fElement = builder.build(XMLUtils.parse(new InputSource(reader))).getRootElement();
            }
            finally {
                reader.close();
            }
            fParent = null;
            fSearchNames = null;
            fSearchIndex = 0;
        }
        catch( ParserConfigurationException error ) {
            throw new IllegalStateException(error);
        }
    }

    public XMLReaderImpl( XMLReaderImpl parent, Element elem ) {
        this(parent, elem, null, 0);
    }

    private XMLReaderImpl( XMLReaderImpl parent, Element elem,
                           String[] searchNames, int searchIndex ) {
        fParent = parent;
        fElement = elem;
        // Cloned so later changes to the caller's varargs array cannot alter what next() matches.
        fSearchNames = searchNames == null ? null : searchNames.clone();
        fSearchIndex = searchIndex;
    }

    /**
     * @see XMLReader#readText(String)
     */
    public String readText( String elementName ) {
        // A missing child gives an absent reader, so this returns null instead of throwing.
        return getChild(elementName).readText();
    }

    /**
     * @see XMLReader#readInt(String)
     */
    public int readInt( String elementName ) {
        final String result = readText(elementName);
        // A missing element gives 0; text that is not a decimal int makes Integer.parseInt throw
        // NumberFormatException.
        return result == null ? 0 : Integer.parseInt(result);
    }

    /**
     * @see XMLReader#readBoolean(String)
     */
    public boolean readBoolean( String elementName ) {
        final String text = readText(elementName);
        // A missing element gives false; otherwise the result is true only for "true" in any
        // letter case.
        return text != null && Boolean.parseBoolean(text);
    }

    /**
     * @see XMLReader#readText()
     */
    public String readText() {
        return fElement != null ? fElement.getText() : null;
    }

    /**
     * @see XMLReader#readTextList(java.lang.String)
     */
    public String[] readTextList( String elementName ) {
        final List<String> result = new LinkedList<String>();
        loop(new ParameterRunnable<XMLReader>() {
            public void run( XMLReader node ) {
                result.add(node.readText());
            }
        }, elementName);
        return result.toArray(new String[result.size()]);
    }

    /**
     * @see XMLReader#readAttributes()
     */
    public Map<String, String> readAttributes() {
        // TreeMap keeps entries sorted by attribute name; an absent reader gives an empty map.
        final Map<String, String> result = new TreeMap<String, String>();
        if( fElement != null ) {
            for( Iterator it = fElement.getAttributes().iterator(); it.hasNext(); ) {
                Attribute attr = (Attribute)it.next();
                result.put(attr.getName(), attr.getValue());
            }
        }
        return result;
    }

    /**
     * @see XMLReader#readAttribute(String)
     */
    public String readAttribute( String name ) {
        return fElement == null ? null
                                : fElement.getAttribute(name) == null ? null
                                                                      : fElement.getAttribute(name)
                                                                            .getValue();
    }

    /**
     * @see XMLReader#loop(com.mathworks.util.ParameterRunnable, java.lang.String...)
     */
    public void loop( ParameterRunnable<XMLReader> code, String... elName ) {
        // Example: children a, b, a and names {"a"}: getChild finds index 0 and stores search
        // index 1, next() finds index 2 and stores 3, then finds nothing and returns an absent
        // reader, so code runs twice.
        XMLReaderImpl curr = getChild(elName); // sets search parameters
        while( curr.isPresent() ) {
            code.run(curr);
            curr = curr.next();
        }
    }

    /**
     * Finds the next child element. Search starts at <CODE>startIndex</CODE> of the parent element.
     * If <CODE>names</CODE> is <code>null</code> or empty, then the next <code>Element</code> is
     * returned. If <CODE>names</CODE> is not empty, then the index for the next <code>Element</code>
     * with a name that matches one of names in the array is returned, or -1 if None had matching names.
     * 
     * @param elem
     *            element
     * @param startIndex
     * @return index of next element child or -1 if one wasn't found
     */
    private static int findNext( Element elem, int startIndex, String... names ) {
        // Null or empty names match the first element at or after startIndex; otherwise a child
        // matches when its name equals any entry exactly.
        List children = elem.getChildren();
        for( int i = startIndex; i < children.size(); i++ ) {
            final Object content = children.get(i);
            if( content instanceof Element ) {
                final Element child = (Element)content;
                if( names == null || names.length == 0 ) {
                    return i;
                } 
                for( String target : names ) {
                    if( child.getName().equals(target) ) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * @see XMLReader#getChild(String...)
     */
    public XMLReaderImpl getChild( String... elName ) {
        if( fElement != null ) {
            // Always searches from index 0, so repeated calls return the first match.
            final int i = findNext(fElement, 0, elName);
            if( i >= 0 ) {
                final Element elem = (Element)fElement.getChildren().get(i);
                return new XMLReaderImpl(this, elem, elName, i + 1);
            }
        }
        // Never returns null: a failed lookup returns an absent reader whose parent is this one.
        return new XMLReaderImpl(this, null);
    }

    /**
     * @see XMLReader#getParent
     */
    public XMLReaderImpl getParent() {
        return fParent;
    }

    /**
     * @see XMLReader#isPresent()
     */
    public boolean isPresent() {
        return fElement != null;
    }

    /**
     * @see XMLReader#next()
     */
    public XMLReaderImpl next() {
        // Only a present reader with a present parent can advance; the search continues from
        // fSearchIndex with the names saved at creation.
        if( fElement != null && fParent != null && fParent.fElement != null ) {
            final int i = findNext(fParent.fElement, fSearchIndex, fSearchNames);
            if( i >= 0 ) {
                final Element elem = (Element)fParent.fElement.getChildren().get(i);
                return new XMLReaderImpl(fParent, elem, fSearchNames, i + 1);
            }
        }
        // At the end, the absent reader's parent is this reader, not fParent.
        return new XMLReaderImpl(this, null);
    }

    /**
     * @see XMLReader#getCurrentElementName()
     */
    public String getCurrentElementName() {
        // Precondition: isPresent() must be true, since fElement is not checked here.
        return fElement.getName();
    }

    /**
     * @see XMLReader#getCurrentSubtree()
     */
    public XMLReaderImpl getCurrentSubtree() {
        // Same Element with no parent reader, so next() on the result returns an absent reader and
        // getParent returns null.
        return new XMLReaderImpl(null, fElement);
    }

    /**
     * @see XMLReader#getXML()
     */
    public synchronized String getXML() {
        if( !isPresent() ) {
            return null;
        }
        final StringWriter stringWriter = new StringWriter();
        // Pretty-printed text of this element and its descendants; an absent reader already
        // returned null above.
        final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        try {
            outputter.output(fElement, stringWriter);
        }
        catch( IOException ioError ) {
            throw new IllegalStateException(ioError);
        }
        return stringWriter.toString();
    }
}
