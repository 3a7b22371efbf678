/*
 * Holds XML text, taken directly or from an XmlReader. getDocument parses it into a DOM on first
 * use with external entities, external DTDs and XInclude turned off, then caches the result.
 */
package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlReader;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class XslInput {
    private final String fText;
    /**
     * Null until the first successful getDocument call; not final because it is filled lazily.
     */
    private Document fDocument;

    public XslInput(XmlReader in) {
        fText = in.getXML();
    }

    public XslInput(String microDocument) {
        fText = microDocument;
    }

    public String getText() {
        return fText;
    }

    /**
     * Synchronized so concurrent callers parse at most once and all receive the same Document.
     */
    public synchronized Document getDocument() {
        if (fDocument == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or DTDs
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // XInclude processing and entity-reference expansion are also turned off, so the
                // parsed DOM holds only what the text itself contains.
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                fDocument = factory
                        .newDocumentBuilder()
                        .parse(new InputSource(new StringReader(fText)));
            } catch (Exception e) {
                // Any configuration or parse error is wrapped unchecked. fDocument stays null, so
                // a later call parses again.
                throw new IllegalStateException(e);
            }
        }
        return fDocument;
    }
}
