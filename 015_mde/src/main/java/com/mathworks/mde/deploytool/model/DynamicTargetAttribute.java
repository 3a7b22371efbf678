package com.mathworks.mde.deploytool.model;

import com.mathworks.matlab.api.deploytool.XmlReader;

/**
 * This class represents attribute specifications which require dynamic evaluation. It is an
 * implementation-neutral interface.
 */
public interface DynamicTargetAttribute {
    /**
     * @param key The key to look for among the attribute's references.
     * @return true if there is a reference to this key
     */
    public boolean hasReference(final String key);

    /**
     * @return an evaluation of this attribute
     */
    public XmlReader evaluate(final XmlReader configurationXml);

    /**
     * @return a string evaluation of this attribute
     */
    public String evaluateString(final XmlReader configurationXml);

    /**
     * @return a boolean evaluation of this attribute
     */
    public boolean evaluateBoolean(final XmlReader configurationXml);
}
