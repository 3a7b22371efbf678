package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.EditorLanguageUtils;

/**
 * The XML language of the editor: its files (xml, xsl, xsd) open with XMLKit.
 */
public class XMLLanguage extends EditorLanguageUtils.Language {
    public static final XMLLanguage INSTANCE = new XMLLanguage();

    private XMLLanguage() {
        super("XML", "xml-", "xml;xsl;xsd", XMLKit.class);
    }
}
