// Stand-in for the maker's XML utilities: builds an empty document, reads XML text, applies an XSL stylesheet and
// writes a DOM tree as indented XML text, with the JDK's XML parser and transformer; the indentation of a tree read back from such text is
// made anew, so writing it again adds no blank lines.
package com.mathworks.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {
    /** A new document holding only an empty root element of the given name. */
    public static Document createDocument(String rootName) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement(rootName));
        return doc;
    }

    /** Reads an XML document with the JDK's namespace-aware parser. */
    public static Document parse(InputSource source) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(source);
    }

    /** The text that the XSL stylesheet makes of the XML text. */
    public static String transform(String xml, String xsl) throws IOException {
        try {
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl)))
                .transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    public static void serializeXML(Node node, Writer out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        t.transform(new DOMSource(withoutIndentation(node)), new StreamResult(out));
    }

    public static void serializeXML(Node node, Writer out, String encoding) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, encoding);
        t.transform(new DOMSource(withoutIndentation(node)), new StreamResult(out));
    }

    /** A copy of the tree without the whitespace text between elements that an earlier indentation left. */
    private static Node withoutIndentation(Node node) {
        Node copy = node.cloneNode(true);
        dropIndentation(copy);
        return copy;
    }

    private static void dropIndentation(Node node) {
        boolean hasElements = false;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
        }
        for (Node child = node.getFirstChild(); child != null; ) {
            Node next = child.getNextSibling();
            if (hasElements && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
                node.removeChild(child);
            } else {
                dropIndentation(child);
            }
            child = next;
        }
    }

    /** The file: URL of a file's path. */
    public static String filePathAsUrl(String path) {
        return new java.io.File(path).toURI().toString();
    }
}
