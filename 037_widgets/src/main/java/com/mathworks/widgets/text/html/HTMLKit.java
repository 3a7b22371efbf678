/*
 * Sets up the editing of HTML text: the static block registers the colouring for HTMLKit with
 * Settings when the class loads, and createSyntax gives each document a CodeSyntax scanner on
 * LANGUAGE.
 */
package com.mathworks.widgets.text.html;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for HTML files: colours them as CodeSyntax scans them.
 */
public class HTMLKit extends MWKit {
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("HTML");

    static {
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(HTMLKit.class, LANGUAGE));
    }

    public String getContentType() {
        return "text/html";
    }

    public Syntax createSyntax(Document doc) {
        return new CodeSyntax(LANGUAGE);
    }
}
