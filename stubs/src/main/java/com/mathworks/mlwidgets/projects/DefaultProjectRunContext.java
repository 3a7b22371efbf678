// Stand-in for the maker's project framework: how a project file is to be run (as the main file, with its
// arguments).
package com.mathworks.mlwidgets.projects;

public class DefaultProjectRunContext {
    private boolean fMainFile;
    private String fArguments = "";

    public void setIsMainFile(boolean mainFile) {
        fMainFile = mainFile;
    }

    /** Arguments are passed to the main file only. */
    public boolean argumentsEnabled() {
        return fMainFile;
    }

    public void setArguments(String arguments) {
        fArguments = arguments == null ? "" : arguments;
    }

    public String getArguments() {
        return fArguments;
    }
}
