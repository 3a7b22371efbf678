/*
 * Produces the skeleton of a class file: the class is named after fileName, followed by a help
 * comment, empty properties and methods blocks and a closing end. AbstractMCodeTemplate indents
 * the text afterwards.
 */
package com.mathworks.mde.explorer.templates;

import java.io.File;
import java.io.PrintWriter;
import java.util.ResourceBundle;

public class ClassMFile extends AbstractMCodeTemplate {
    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    public String getName() {
        return sRes.getString("template.mfile.class"); //$NON-NLS-1$
    }

    public String getDefaultFileName(File dir) {
        return "Untitled.m"; //$NON-NLS-1$
    }

    @Override
    public void writeDefaultContentWithoutIndentation(PrintWriter writer, String fileName) {
        writer.printf("classdef %s", fileName); //$NON-NLS-1$
        writer.println();
        // For fileName "Shape" this line is "%SHAPE Summary of this class goes here", with the
        // upper-cased name leading the help text.
        writer.println("%" + fileName.toUpperCase() + " Summary of this class goes here"); //$NON-NLS-1$  //$NON-NLS-2$
        writer.println("%   Detailed explanation goes here"); //$NON-NLS-1$
        writer.println();
        writer.println("properties"); //$NON-NLS-1$
        writer.println("end"); //$NON-NLS-1$
        writer.println();
        writer.println("methods"); //$NON-NLS-1$
        writer.println("end"); //$NON-NLS-1$
        writer.println();
        writer.println("end"); //$NON-NLS-1$
        writer.println();
    }

}
