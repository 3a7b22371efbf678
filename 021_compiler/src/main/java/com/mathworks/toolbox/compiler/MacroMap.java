package com.mathworks.toolbox.compiler;

/**
 * Turns an absolute path into the form written to the project file, with a macro such as
 * $(PROJECTDIR) or $(MATLABROOT) in place of the folder it lies under.
 */
interface MacroMap
{
    public String macroize(String path);
}
