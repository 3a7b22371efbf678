/*
 * Sets up the editing of Java text: LANGUAGE holds its keywords and comment markers, the static
 * block registers the colouring for JavaKit with Settings when the class loads, and createSyntax
 * gives each document a CodeSyntax scanner built on LANGUAGE.
 */
package com.mathworks.widgets.text.java;

import com.mathworks.widgets.text.CodeSyntax;
import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * Kit for Java files: colours them as CodeSyntax scans them.
 */
public class JavaKit extends MWKit {
    public static final CodeSyntax.Language LANGUAGE = new CodeSyntax.Language("Java",
        "abstract assert boolean break byte case catch char class const continue default do double else enum extends "
        + "final finally float for goto if implements import instanceof int interface long native new package private "
        + "protected public return short static strictfp super switch synchronized this throw throws transient try void "
        + "volatile while true false null", true, new String[] {"//"}, "/*", "*/", false);

    static {
        Settings.addInitializer(new CodeSyntax.ColoringInitializer(JavaKit.class, LANGUAGE));
    }

    public String getContentType() {
        return "text/x-java";
    }

    public Syntax createSyntax(Document doc) {
        return new CodeSyntax(LANGUAGE);
    }
}
