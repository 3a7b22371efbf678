/*
 * Writes a MATLAB System object classdef skeleton meant for a Simulink block, named after
 * location. Besides the comprehensive template's properties, constructor, common functions and
 * backup/restore stubs, it inherits two mixins, Propagates and CustomIcon. It also emits
 * output-size and block-icon hooks, plus static dialog header and property-section hooks. getName
 * supplies the display name from ExplorerResources. writeDefaultContentWithoutIndentation prints
 * the text in a fixed order, so the MATLAB block layout is the order of the println calls.
 */
package com.mathworks.mde.desk.actions.templates;

import com.mathworks.mde.explorer.ExplorerResources;
import com.mathworks.mde.explorer.templates.AbstractMCodeTemplate;

import java.io.PrintWriter;

/**
 * Template for Simulink classdef System object implementation with most SystemCore attributes and methods.
 */
public class SystemSimulinkTemplate extends AbstractMCodeTemplate {


    /**
     * Get the template name for the Current Folder browser.
     *
     * @return The template name.
     */
    public String getName() { return ExplorerResources.getString("template.mfile.system.SystemSimulinkTemplate"); }

    /**
     * Create the classdef for the Simulink SystemObject.
     *
     * @param printWriter A print writer that writes to the file.
     * @param location The new file's name without its extension.
     */
    public void writeDefaultContentWithoutIndentation(PrintWriter printWriter, String location) {
        // The superclass list is split with MATLAB's "..." continuation, so the next println must
        // directly follow this one for the classdef line to parse.
        printWriter.println("classdef " + location + " < matlab.System & matlab.system.mixin.Propagates ...");
        // CustomIcon is the mixin that lets getIconImpl below set the block's icon text.
        printWriter.println("        & matlab.system.mixin.CustomIcon");
        printWriter.println("    % " + location + " Add summary here");
        printWriter.println("    %");    
        // location appears in the note, the classdef line and the constructor name; all three come
        // from the same argument, so they match when the file is written.
        printWriter.println("    % NOTE: When renaming the class name " + location + ", the file name"); 
        printWriter.println("    % and constructor name must be updated to use the class name.");
        printWriter.println("    %");
        printWriter.println("    % This template includes most, but not all, possible properties, attributes,");
        printWriter.println("    % and methods that you can implement for a System object in Simulink.");
        printWriter.println("    ");
        printWriter.println("    % Public, tunable properties.");
        printWriter.println("    properties");
        printWriter.println("    ");
        printWriter.println("    end");
        printWriter.println("    ");
        printWriter.println("    % Public, non-tunable properties.");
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
        printWriter.println("    methods");
        printWriter.println("        % Constructor");
        // A MATLAB constructor must share the class name, so location names it as well.
        printWriter.println("        function obj = " + location + "(varargin)");
        printWriter.println("            % Support name-value pair arguments when constructing the object.");
        // Forwards name-value pairs; for example, Foo('Gain',2) sets Gain to 2.
        printWriter.println("            setProperties(obj,nargin,varargin{:});");
        printWriter.println("        end");
        printWriter.println("    end");
        printWriter.println("    "); 
        printWriter.println("    methods (Access = protected)");
        // "%%" begins a MATLAB code section, which groups the stubs under headings in the editor.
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
        printWriter.println("            % structure s. This is necessary to support Simulink");
        printWriter.println("            % features, such as SimState.");
        printWriter.println("        end");
        printWriter.println("        ");
        // wasLocked reports whether the saved object was locked, so state can be restored
        // conditionally.
        printWriter.println("        function loadObjectImpl(obj,s,wasLocked)");
        printWriter.println("            % Read private, protected, or state properties from");
        printWriter.println("            % the structure s and assign it to the object obj.");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        %% Simulink functions");
        printWriter.println("        function z = getDiscreteStateImpl(obj)");
        printWriter.println("            % Return structure of states with field names as");
        printWriter.println("            % DiscreteState properties.");
        // An empty struct means no discrete states are reported to Simulink until the user defines
        // some.
        printWriter.println("            z = struct([]);");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function flag = isInputSizeLockedImpl(obj,index)");
        printWriter.println("            % Set true when the input size is not allowed to change while");
        printWriter.println("            % the system is running.");
        // With false, the block's input size may vary while the simulation runs.
        printWriter.println("            flag = false;");
        printWriter.println("        end");
        printWriter.println("        ");
        // getOutputSizeImpl is a Propagates hook. The stub returns [1 1], a scalar output, which
        // has to be changed when the output size differs from that.
        printWriter.println("        function sz = getOutputSizeImpl(obj)");
        printWriter.println("            % Implement if input size does not match with output size.");
        printWriter.println("            sz = [1 1];");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function icon = getIconImpl(obj)");
        printWriter.println("            % Define a string as the icon for the System block in Simulink.");
        // mfilename('class') gives the class name at run time, so the block icon shows the current
        // class name even after a rename.
        printWriter.println("            icon = mfilename('class');");
        printWriter.println("        end");
        printWriter.println("    end");
        printWriter.println("    ");
        // Dialog hooks are static, so Simulink can build the block dialog without an object
        // instance.
        printWriter.println("    methods(Static, Access = protected)");
        printWriter.println("        %% Simulink customization functions");
        printWriter.println("        function header = getHeaderImpl(obj)");
        printWriter.println("            % Define header for the System block dialog box.");
        // The dialog header is titled with the class name, again from mfilename('class').
        printWriter.println("            header = matlab.system.display.Header(mfilename('class'));");
        printWriter.println("        end");
        printWriter.println("        ");
        printWriter.println("        function group = getPropertyGroupsImpl(obj)");
        printWriter.println("            % Define section for properties in System block dialog box.");
        // The property section is built from the class name, so the dialog lists the class's
        // properties without naming them here.
        printWriter.println("            group = matlab.system.display.Section(mfilename('class'));");
        printWriter.println("        end");
        printWriter.println("    end");
        // Closes the classdef; the "end" above closes the static methods block.
        printWriter.println("end");

    }

}
