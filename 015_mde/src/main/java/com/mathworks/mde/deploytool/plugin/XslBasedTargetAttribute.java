/*
 * Runs the stylesheet over the configuration XML and reads the resulting document back as a
 * reader; the string and boolean values are both taken from the text of that result.
 */
package com.mathworks.mde.deploytool.plugin;

import com.mathworks.matlab.api.deploytool.XmlApi;
import com.mathworks.matlab.api.deploytool.XmlReader;
import com.mathworks.mde.deploytool.model.DynamicTargetAttribute;
import com.mathworks.xml.XMLUtils;

import java.io.IOException;

/**
 * A target attribute given as an XSL stylesheet over the project's configuration; its value is the
 * document the stylesheet makes.
 */
final class XslBasedTargetAttribute implements DynamicTargetAttribute {
    private final String fXsl;

    XslBasedTargetAttribute(String xsl) {
        fXsl = xsl;
    }

    public boolean hasReference(String key) {
        // A plain substring test on the stylesheet text, so a key inside a longer name also counts
        // as referenced.
        return fXsl.contains(key);
    }

    public XmlReader evaluate(XmlReader configurationXml) {
        try {
            return XmlApi.getInstance().read(XMLUtils.transform(configurationXml.getXML(), fXsl));
        } catch (IOException e) {
            // A failure to read the transformed result becomes unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String evaluateString(XmlReader configurationXml) {
        return evaluate(configurationXml).readText();
    }

    public boolean evaluateBoolean(XmlReader configurationXml) {
        // Only "true" in any case, once surrounding whitespace is trimmed, gives true; any other
        // text gives false.
        return Boolean.parseBoolean(evaluateString(configurationXml).trim());
    }
}
