/*
 * Gives XML files a CodeSyntax scanner and registers their colouring, both through one shared
 * LANGUAGE.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for XML files: colours them as CodeSyntax scans them.
 */
public class XMLKit extends MWKit {
    /**
     * Built from the name alone, with no keyword list or comment markers.
     */
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("XML");

    static {
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(XMLKit.class, LANGUAGE));
    }

    public String getContentType() {
        return "text/xml";
    }

    public Syntax createSyntax(Document doc) {
        // A fresh scanner on each call; the document is not read.
        return new CodeSyntax(LANGUAGE);
    }
}
