/*
 * Sets up the editing of C and C++ text: LANGUAGE holds its keywords and comment markers, the
 * static block registers the colouring for CPPKit with Settings when the class loads, and
 * createSyntax gives each document a CodeSyntax scanner built on LANGUAGE.
 */
package com.mathworks.widgets.text.ccode;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for C and C++ files: colours them as CodeSyntax scans them.
 */
public class CPPKit extends MWKit {
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("C",
        "auto bool break case catch char class const continue default delete do double else enum extern float for friend "
        + "goto if inline int long mutable namespace new operator private protected public register return short signed "
        + "sizeof static struct switch template this throw try typedef typename union unsigned using virtual void volatile "
        + "while true false", true, new String[] {"//"}, "/*", "*/", true);

    static {
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(CPPKit.class, LANGUAGE));
    }

    public String getContentType() {
        return "text/x-c++";
    }

    public Syntax createSyntax(Document doc) {
        return new CodeSyntax(LANGUAGE);
    }
}
