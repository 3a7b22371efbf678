/*
 * Writes a fuller MATLAB System object classdef skeleton named after location. Compared with the
 * basic skeleton, it adds a Nontunable property block, a public constructor that forwards
 * name-value pairs, backup and restore stubs, and advanced hooks for input validation, state
 * reporting, tuning, input-size locking and property visibility. getName supplies the display name
 * from ExplorerResources. The body is emitted line by line in a fixed order, and the order of the
 * MATLAB blocks follows the order of the println calls.
 */
package com.mathworks.mde.desk.actions.templates;

import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.templates.AbstractMCodeTemplate;

import java.io.PrintWriter;

/**
 * Template for comprehensive classdef System object implementation with most SystemCore attributes and methods.
 */
public class SystemComprehensiveTemplate extends AbstractMCodeTemplate {

    /**
     * Get the template name for the Current Folder browser.
     *
     * @return The template name.
     */
    public String getName() { return ExplorerResources.getString("template.mfile.system.SystemComprehensiveTemplate");}

    /**
     * Create the classdef for the comprehensive SystemObject.
     *
     * @param printWriter A print writer that writes to the file.
     * @param location The new file's name without its extension.
     */
    public void writeDefaultContentWithoutIndentation(PrintWriter printWriter, String location) {
        // location feeds the classdef line, the summary, the renaming note and the constructor
        // name, so all four agree when the file is created.
        printWriter.println("classdef " + location + " < matlab.System");
        printWriter.println("    % " + location + " Add summary here");
        printWriter.println("    %");
        printWriter.println("    % NOTE: When renaming the class name " + location + ", the file name"); 
        printWriter.println("    % and constructor name must be updated to use the class name.");
        printWriter.println("    %");
        printWriter.println("    % This template includes most, but not all, possible properties,");
        printWriter.println("    % attributes, and methods that you can implement for a System object.");
        printWriter.println("    ");
        printWriter.println("    % Public, tunable properties.");
        printWriter.println("    properties");
        printWriter.println("    ");
        printWriter.println("    end");
        printWriter.println("    ");
        printWriter.println("    % Public, non-tunable properties.");
        // Nontunable properties can be set before the object is locked, but not changed while it
        // runs, unlike the tunable block above.
        printWriter.println("    properties (Nontunable)");
        printWriter.println("    ");
        printWriter.println("    end");
        printWriter.println("    ");
        printWriter.println("    % Pre-computed constants.");
        printWriter.println("    properties (Access = private)");
        printWriter.println("    "); 
        printWriter.println("    end");
        printWriter.println("    ");
        printWriter.println("    properties (DiscreteState)");
        printWriter.println("    ");
        printWriter.println("    end");
        printWriter.println("    ");
        // The constructor goes in an unrestricted methods block so callers can build the object; a
        // MATLAB constructor's name must equal the class name, hence location again.
        printWriter.println("    methods");
        printWriter.println("        % Constructor");
        printWriter.println("        function obj = " + location + "(varargin)");
        printWriter.println("            % Support name-value pair arguments when constructing the");
        printWriter.println("            % object.");
        // setProperties applies name-value pairs from varargin. For example, calling the generated
        // constructor as Foo('Gain',2) sets Gain to 2.
        printWriter.println("            setProperties(obj,nargin,varargin{:});");
        printWriter.println("        end");
        printWriter.println("    end");
        printWriter.println("    "); 
        printWriter.println("    methods (Access = protected)");
        // "%%" starts a MATLAB code section, which groups the stubs under common, backup/restore
        // and advanced headings in the editor.
        printWriter.println("        %% Common functions");
        printWriter.println("        function setupImpl(obj,u)");
        printWriter.println("            % Implement tasks that need to be performed only once,");
        printWriter.println("            % such as pre-computed constants.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function y = stepImpl(obj,u)");
        printWriter.println("            % Implement algorithm. Calculate y as a function of");
        printWriter.println("            % input u and discrete states.");
        printWriter.println("            y = u;");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function resetImpl(obj)");
        printWriter.println("            % Initialize discrete-state properties.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        %% Backup/restore functions");
        printWriter.println("        function s = saveObjectImpl(obj)");
        printWriter.println("            % Save private, protected, or state properties in a");
        printWriter.println("            % structure s.");
        printWriter.println("        end");
        printWriter.println("        ");
        // wasLocked tells loadObjectImpl whether the saved object was locked, so state can be
        // restored only when it is needed.
        printWriter.println("        function loadObjectImpl(obj,s,wasLocked)");
        printWriter.println("            % Read private, protected, or state properties from");
        printWriter.println("            % the structure s and assign it to the object obj.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        %% Advanced functions");
        printWriter.println("        function validateInputsImpl(obj,u)");
        printWriter.println("            % Validate inputs to the step method at initialization.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function z = getDiscreteStateImpl(obj)");
        printWriter.println("            % Return structure of states with field names as");
        printWriter.println("            % DiscreteState properties.");
        // Returns an empty struct, meaning the generated object reports no discrete states until
        // the user adds some.
        printWriter.println("            z = struct([]);");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function processTunedPropertiesImpl(obj)");
        printWriter.println("            % Define actions to perform when one or more tunable property");
        printWriter.println("            % values change.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function flag = isInputSizeLockedImpl(obj,index)");
        printWriter.println("            % Set true when the input size is not allowed to change while");
        printWriter.println("            % the system is running.");
        // With false, input size may change between calls while the object runs.
        printWriter.println("            flag = false;");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function flag = isInactivePropertyImpl(obj,prop)");
        printWriter.println("            % Implement logic for making public properties invisible based on");
        printWriter.println("            % object configuration, for the command line and block dialog."); 
        // With false, every public property stays visible regardless of configuration.
        printWriter.println("            flag = false;");
        printWriter.println("        end");
        printWriter.println("    end");
        // Closes the classdef; the "end" above closes the protected methods block.
        printWriter.println("end");
    }

}
