/*
 * Writes a minimal MATLAB classdef skeleton for a System object with discrete state, using
 * location as the class name. getName supplies the display name from ExplorerResources.
 * writeDefaultContentWithoutIndentation then emits the file line by line: empty public,
 * DiscreteState and private property blocks, followed by setupImpl, stepImpl and resetImpl stubs.
 */
package com.mathworks.mde.desk.actions.templates;

import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.templates.AbstractMCodeTemplate;

import java.io.PrintWriter;

/**
 * Template for basic classdef System object implementation with no SystemCore properties.
 */
public class SystemBasicTemplate extends AbstractMCodeTemplate {

    /**
     * Get the template name for the Current Folder browser.
     *
     * @return The template name.
     */
    public String getName() { return ExplorerResources.getString("template.mfile.system.SystemBasicTemplate"); }

    /**
     * Create the classdef for the basic SystemObject.
     *
     * @param printWriter A print writer that writes to the file.
     * @param location The new file's name without its extension.
     */
    public void writeDefaultContentWithoutIndentation(PrintWriter printWriter, String location) {
        // location is inserted unchanged into the classdef line and the summary comment. MATLAB
        // requires a classdef name to match its file name, which is why the caller passes the bare
        // file name.
        printWriter.println("classdef " + location + " < matlab.System");
        printWriter.println("    % " + location + " Add summary here");
        printWriter.println("    %");
        printWriter.println("    % This template includes the minimum set of functions required"); 
        printWriter.println("    % to define a System object with discrete state.");
        printWriter.println("    "); 
        printWriter.println("    % Public, tunable properties.");
        printWriter.println("    properties");
        printWriter.println("    ");
        printWriter.println("    end");
        printWriter.println("    ");
        printWriter.println("    properties (DiscreteState)");
        printWriter.println("    ");
        printWriter.println("    end");
        printWriter.println("    ");
        printWriter.println("    % Pre-computed constants.");
        printWriter.println("    properties (Access = private)");
        printWriter.println("    "); 
        printWriter.println("    end");
        printWriter.println("    "); 
        // The three stubs sit in a protected methods block because matlab.System calls them
        // through its public setup, step and reset methods.
        printWriter.println("    methods (Access = protected)");
        printWriter.println("        function setupImpl(obj,u)");
        printWriter.println("            % Implement tasks that need to be performed only once,");
        printWriter.println("            % such as pre-computed constants.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function y = stepImpl(obj,u)");
        printWriter.println("            % Implement algorithm. Calculate y as a function of");
        printWriter.println("            % input u and discrete states.");
        // stepImpl returns its input unchanged, so the generated class runs as a pass-through
        // before the user edits it.
        printWriter.println("            y = u;");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function resetImpl(obj)");
        printWriter.println("            % Initialize discrete-state properties.");
        printWriter.println("        end");
        printWriter.println("    end");
        // Closes the classdef. Each "end" here pairs with one opener above, so any added block
        // needs its own closing line.
        printWriter.println("end");

    }

}
