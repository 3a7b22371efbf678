// Stand-in for the maker's XML utilities: builds an empty document and writes a DOM tree as indented XML
// text, with the JDK's XML parser and transformer.
package com.mathworks.xml;

import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLUtils {
    /** A new document holding only an empty root element of the given name. */
    public static Document createDocument(String rootName) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement(rootName));
        return doc;
    }

    public static void serializeXML(Node node, Writer out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        t.transform(new DOMSource(node), new StreamResult(out));
    }

    public static void serializeXML(Node node, Writer out, String encoding) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, encoding);
        t.transform(new DOMSource(node), new StreamResult(out));
    }
}
