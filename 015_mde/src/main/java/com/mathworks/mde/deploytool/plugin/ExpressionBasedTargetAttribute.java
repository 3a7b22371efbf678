/*
 * Computes the attribute by running the expression on the configuration XML through
 * DefaultXpathEvaluator, which refuses any document whose root is not named "configuration".
 * evaluate writes the text result into a new element and reads it back as a reader, and
 * evaluateBoolean parses the trimmed text.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.matlab.api.deploytool.XmlWriter;
import com.mathworks.mde.deploytool.model.DynamicTargetAttribute;

import java.io.IOException;

/**
 * A target attribute given as an XPath expression on the project's configuration, such as
 * enable="/configuration/param.feature = 'true'". Its value is the expression's text value, held
 * in an element of the given name.
 */
public final class ExpressionBasedTargetAttribute implements DynamicTargetAttribute {
    private final String fExpression;
    private final String fElementName;

    public ExpressionBasedTargetAttribute(String expression, String elementName) {
        fExpression = expression;
        fElementName = elementName;
    }

    public boolean hasReference(String key) {
        // A plain substring test, so a key that is part of a longer name or of a literal also
        // counts as referenced.
        return fExpression.contains(key);
    }

    public XmlReader evaluate(XmlReader configurationXml) {
        final XmlWriter writer = XmlApi.getInstance().create(fElementName);
        // For "/configuration/param.feature = 'true'" the text is "true" or "false", which becomes
        // the only content of the element named fElementName.
        writer.writeText(evaluateString(configurationXml));
        try {
            return XmlApi.getInstance().read(writer.getXML());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String evaluateString(XmlReader configurationXml) {
        // A new evaluator, parsed document and compiled expression are made on each call; nothing
        // is kept between calls.
        final DefaultXpathEvaluator evaluator = new DefaultXpathEvaluator("configuration");
        return evaluator.evaluate(evaluator.compileInput(configurationXml.getXML()), evaluator.compileXPath(fExpression));
    }

    public boolean evaluateBoolean(XmlReader configurationXml) {
        // Only "true" in any case gives true, so " TRUE " gives true, while an empty result or "1"
        // gives false.
        return Boolean.parseBoolean(evaluateString(configurationXml).trim());
    }
}
