/*
 * Parses XML text into a DOM document, checks that its root has the expected name, compiles XPath
 * text, and evaluates a compiled expression on a parsed document as text. Input and expression are
 * compiled separately and only then passed together to evaluate, so one parsed document can take
 * many expressions.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.mde.deploytool.model.XslInput;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Evaluates XPath expressions with the JDK's XPath engine on documents whose root element has the
 * given name, such as a project's configuration.
 */
public final class DefaultXpathEvaluator implements XpathEvaluator<Document, XPathExpression> {
    private final String fRootName;

    public DefaultXpathEvaluator(String rootName) {
        fRootName = rootName;
    }

    public Document compileInput(String xml) {
        final Document document = new XslInput(xml).getDocument();
        // Only the name of the document element is compared, so a document with any other root is
        // refused before an expression runs on it.
        if (!document.getDocumentElement().getNodeName().equals(fRootName)) {
            throw new IllegalArgumentException("The XPath input's root is not '" + fRootName + "'");
        }
        return document;
    }

    public XPathExpression compileXPath(String xpath) {
        try {
            // A new factory and XPath object are made on each call; a syntax error comes back as
            // an unchecked exception that names the expression.
            return XPathFactory.newInstance().newXPath().compile(xpath);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Invalid XPath expression: " + xpath, e);
        }
    }

    public String evaluate(Document input, XPathExpression xpath) {
        try {
            // An error found only at evaluation becomes an unchecked IllegalStateException.
            return xpath.evaluate(input);
        } catch (XPathExpressionException e) {
            throw new IllegalStateException(e);
        }
    }
}
