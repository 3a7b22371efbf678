/*
 * Produces the skeleton of a function file: a signature naming the function after fileName with
 * placeholder output and input lists, a two-line help comment, a blank body and end.
 * AbstractMCodeTemplate indents the text afterwards.
 */
package com.mathworks.mde.explorer.templates;

import java.io.File;
import java.io.PrintWriter;
import java.util.ResourceBundle;

public class FunctionMFile extends AbstractMCodeTemplate {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.explorer.resources.RES_Explorer");

    public String getName() {
        return sRes.getString("template.mfile.function"); //$NON-NLS-1$
    }

    public String getDefaultFileName(File dir) {
        return "Untitled.m"; //$NON-NLS-1$
    }

    @Override
    public void writeDefaultContentWithoutIndentation(PrintWriter writer, String fileName) {
        writer.printf("function [ output_args ] = %s( input_args )", fileName); //$NON-NLS-1$
        writer.println();
        writer.println("%" + fileName.toUpperCase() + " Summary of this function goes here"); //$NON-NLS-1$  //$NON-NLS-2$
        writer.println("%   Detailed explanation goes here"); //$NON-NLS-1$
        writer.println();
        writer.println();
        writer.println("end"); //$NON-NLS-1$
        writer.println();

        // Closes the buffer writer passed in by the base class; the base's own close of it
        // afterwards has no further effect.
        writer.close();
    }


}
