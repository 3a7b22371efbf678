package com.mathworks.widgets.text.xml;

import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;

/**
 * The colouring of XML files, which XMLKit takes from the colour preferences of the language.
 */
public class XMLSyntaxHighlighting implements EditorSyntaxHighlighting {
    public static final XMLSyntaxHighlighting INSTANCE = new XMLSyntaxHighlighting();
}
